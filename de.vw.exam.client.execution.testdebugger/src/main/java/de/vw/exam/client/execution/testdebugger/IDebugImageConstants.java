/*
 * Classpath-relative icon paths for the breakpoint states: plain, conditional, disabled, disabled
 * conditional, enabled and disabled breakpoint groups, and a file object.
 */
package de.vw.exam.client.execution.testdebugger;

public interface IDebugImageConstants {

    public static final String BREAKPOINT = "icons/obj16/breakpoint.gif";

    public static final String BREAKPOINT_COND = "icons/obj16/breakpoint_cond.gif";

    public static final String BREAKPOINT_DISABLED = "icons/obj16/breakpoint_disabled.gif";

    public static final String BREAKPOINT_DISABLED_COND = "icons/obj16/breakpoint_disabled_cond.gif";

    public static final String BREAKPOINT_GROUP_ENABLED = "icons/obj16/brkp_type.gif";

    public static final String BREAKPOINT_GROUP_DISABLED = "icons/obj16/brkp_grp_disabled.gif";

    public static final String BREAKPOINT_FILE_OBJECT = "icons/obj16/file_obj.gif";

    /**
     * The PYTHON_ constants give the same four plain states with icons from the pydev folder.
     */
    public static final String PYTHON_BREAKPOINT = "icons/pydev/breakmarker.gif";

    public static final String PYTHON_BREAKPOINT_COND = "icons/pydev/breakmarker_conditional.gif";

    public static final String PYTHON_BREAKPOINT_DISABLED = "icons/pydev/breakmarker_gray.gif";

    public static final String PYTHON_BREAKPOINT_DISABLED_COND = "icons/pydev/breakmarker_gray_conditional.gif";

}
