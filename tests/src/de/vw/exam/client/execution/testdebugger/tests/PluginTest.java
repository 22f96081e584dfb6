/*
 * Tests run inside a started platform: the first checks that the plug-in's activator exists, that
 * its bundle is active and that every image path constant loads. The second makes Python
 * breakpoints through Sessions.pyBreakpoint and asks each organizer, looked up by an id suffix,
 * which categories a breakpoint falls into. Because tearDown deletes every breakpoint the manager
 * holds after each test, breakpoints from one test never reach the next.
 */
package de.vw.exam.client.execution.testdebugger.tests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.vw.exam.client.execution.testdebugger.IDebugImageConstants;
import de.vw.exam.client.execution.testdebugger.TestdebuggerPlugin;
import de.vw.exam.client.execution.testdebugger.breakpoint.organizer.category.ExamConditionBreakpointsCategory;
import de.vw.exam.client.execution.testdebugger.breakpoint.organizer.category.ExamDisabledBreakpointsCategory;
import de.vw.exam.client.execution.testdebugger.breakpoint.organizer.category.ExamEnabledBreakpointsCategory;
import de.vw.exam.client.execution.testdebugger.breakpoint.organizer.category.ExamNoConditionBreakpointsCategory;
import de.vw.exam.client.execution.testdebugger.breakpoint.organizer.category.ExamPythonFilesCategory;

import java.io.File;
import java.lang.reflect.Field;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.internal.ui.views.breakpoints.BreakpointOrganizerManager;
import org.eclipse.debug.internal.ui.breakpoints.provisional.IBreakpointOrganizer;
import org.junit.After;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.python.pydev.debug.model.PyBreakpoint;

/** The plug-in as the host starts it, and the breakpoint organizers that plugin.xml registers. */
public class PluginTest {

    /**
     * Runs after each test and deletes every breakpoint in the manager, not only the ones this
     * test made, so organizer results and later sessions start with none.
     */
    @After
    public void tearDown() throws Exception {
        for (IBreakpoint b : DebugPlugin.getDefault().getBreakpointManager().getBreakpoints()) {
            b.delete();
        }
    }

    /** The bundle is active and every icon path names an image that loads. */
    @Test
    public void pluginStartsAndItsIconsLoad() throws Exception {
        assertNotNull(TestdebuggerPlugin.getDefault());
        assertEquals(Bundle.ACTIVE, Platform.getBundle("de.vw.exam.client.execution.testdebugger").getState());
        // getFields returns only public fields, and each is read statically through get(null) and
        // cast to String, so every public constant of the interface must be a String path.
        // getImageData(100) loads the image at 100% zoom, and a null result fails with the field's
        // name as the message.
        for (Field f : IDebugImageConstants.class.getFields()) {
            assertNotNull(f.getName(), TestdebuggerPlugin.getImageDescriptor((String) f.get(null)).getImageData(100));
        }
    }

    /**
     * Builds the organizer id from the shared prefix plus the suffix. If nothing is registered
     * under that id, o is null and the call throws. The organizer's answer is returned as is, and
     * it may be null when a breakpoint belongs to no category.
     */
    private static IAdaptable[] categories(String organizer, IBreakpoint b) {
        IBreakpointOrganizer o = BreakpointOrganizerManager.getDefault()
                .getOrganizer("de.vw.exam.client.execution.testdebugger." + organizer);
        return o.getCategories(b);
    }

    /**
     * Compares only the class of the first category, so a null answer fails here with an exception
     * rather than with an assertion message.
     */
    private static Class<?> category(String organizer, IBreakpoint b) {
        return categories(organizer, b)[0].getClass();
    }

    /** The four organizers put breakpoints into their categories. */
    @Test
    public void organizersGroupBreakpoints() throws Exception {
        File a = new File("/tmp/a.py");
        // plain has no condition and is enabled, conditional has a condition and is disabled, and
        // empty has an empty condition string and is enabled. plain and empty share file a.
        PyBreakpoint plain = Sessions.pyBreakpoint(a, 1, null, true);
        PyBreakpoint conditional = Sessions.pyBreakpoint(new File("/tmp/b.py"), 2, "x > 1", false);
        PyBreakpoint empty = Sessions.pyBreakpoint(a, 3, "", true);
        assertEquals(ExamNoConditionBreakpointsCategory.class, category("conditionOrganizer", plain));
        assertEquals(ExamConditionBreakpointsCategory.class, category("conditionOrganizer", conditional));
        // The empty string goes on the conditional marker type with its condition turned on, yet
        // the organizer still files it under no condition.
        assertEquals(ExamNoConditionBreakpointsCategory.class, category("conditionOrganizer", empty));
        // Turning the condition off moves the breakpoint to the no-condition category, even though
        // its condition text remains.
        conditional.setConditionEnabled(false);
        assertEquals(ExamNoConditionBreakpointsCategory.class, category("conditionOrganizer", conditional));

        assertEquals(ExamEnabledBreakpointsCategory.class, category("enabledDisabledOrganizer", plain));
        // conditional was created disabled, so it lands in the disabled category.
        assertEquals(ExamDisabledBreakpointsCategory.class, category("enabledDisabledOrganizer", conditional));

        // The project category is the workspace project itself. It is created only when missing,
        // so the test also runs in a workspace that already holds it.
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("grouped");
        if (!project.exists()) {
            project.create(null);
        }
        // The project organizer reads the project name from this marker attribute. A name with no
        // matching project ("nowhere") and a missing attribute (empty) both give null, meaning no
        // category.
        plain.getMarker().setAttribute("de.vw.exam.client.execution.testdebugger.breakpointExamLocationProject", "grouped");
        conditional.getMarker().setAttribute("de.vw.exam.client.execution.testdebugger.breakpointExamLocationProject", "nowhere");
        assertArrayEquals(new IAdaptable[] { project }, categories("projectOrganizer", plain));
        assertNull(categories("projectOrganizer", conditional));
        assertNull(categories("projectOrganizer", empty));

        // plain and empty share a.py and must get the very same category object, while b.py gets a
        // different one. Categories are therefore reused per file.
        ExamPythonFilesCategory file = (ExamPythonFilesCategory) categories("pythonFilesOrganizer", plain)[0];
        assertEquals(a, file.getFile());
        assertSame(file, categories("pythonFilesOrganizer", empty)[0]);
        assertTrue(categories("pythonFilesOrganizer", conditional)[0] != file);
        // With the external path cleared the breakpoint has no file, so the organizer returns
        // null. The category for a.py stays the same object afterwards.
        conditional.getMarker().setAttribute(PyBreakpoint.PY_BREAK_EXTERNAL_PATH_ID, null); // no Python file
        assertNull(categories("pythonFilesOrganizer", conditional));
        assertSame(file, categories("pythonFilesOrganizer", plain)[0]);
    }
}
