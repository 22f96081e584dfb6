/*
 * Supplies the icons, labels, editor ids and editor inputs that the debug UI shows for
 * breakpoints, and falls back to the PyDev presentation for anything it does not handle.
 * ExamBreakpoints get an image chosen by their enabled and condition state, and they use their own
 * label. A PyBreakpoint whose marker carries a python-body operation uuid has its label refreshed
 * from the model and opens in the python body editor. getEditorInput and getEditorId query the
 * server for the model element behind a uuid, and together they decide which editor shows a
 * breakpoint location. Marker or server failures are logged, and the superclass result is used
 * instead.
 */
package de.vw.exam.client.execution.testdebugger.model;

import de.vw.exam.client.common.editor.input.ExamElementEditorInput;
import de.vw.exam.client.common.editor.input.PythonBodyEditorInput;
import de.vw.exam.client.common.ui.locator.ModelHelper;
import de.vw.exam.client.execution.testdebugger.IDebugImageConstants;
import de.vw.exam.client.execution.testdebugger.breakpoint.AbstractExamBreakpoint;
import de.vw.exam.client.execution.testdebugger.breakpoint.ExamBreakpoint;
import de.vw.exam.client.execution.testdebugger.preferences.PreferenceAPI;
import de.vw.exam.client.rpc.api.ExamServerRepo;
import de.vw.exam.client.rpc.api.exception.ExamException;
import de.vw.exam.client.utilities.util.image.ExamImageDescriptor;
import de.vw.exam.client.utilities.util.image.ImageHelper;
import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.shared.ws1.base.ClassOperationTO;
import de.vw.exam.shared.ws1.base.MainFlowBaseTO;
import de.vw.exam.shared.ws1.base.ModelElementTO;
import de.vw.exam.shared.ws1.base.OperationTO;
import de.vw.exam.shared.ws1.base.TestActivityTO;
import de.vw.exam.shared.ws1.base.TestFlowTO;
import de.vw.exam.shared.ws1.base.TestSequenceTO;
import de.vw.exam.shared.ws1.basetypes.ImplementationDiagramType;
import de.vw.exam.shared.ws1.pythonbody.PBOperationCTO;
import de.vw.exam.shared.ws1.types.DiagramLocationTO;

import java.io.IOException;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorInput;
import org.python.pydev.debug.model.PyBreakpoint;
import org.python.pydev.debug.model.PyDebugModelPresentation;
import org.python.pydev.editor.PyEdit;
import org.python.pydev.shared_ui.editor_input.PydevFileEditorInput;

/**
 * The Class ExamDebugModelPresentation is used to map a domain object from the server
 * to the corresponding user interface element.
 */
@SuppressWarnings("restriction")
public class ExamDebugModelPresentation extends PyDebugModelPresentation {

    @Override
    public Image getImage(Object element) {
        if (element instanceof ExamBreakpoint) {
            String id;
            try {
                ExamBreakpoint breakpoint = (ExamBreakpoint) element;
                boolean enabled = breakpoint.isEnabled();
                boolean conditionEnabled = breakpoint.isConditionEnabled();
                // The two flags select one of four icons; for example, enabled with an active
                // condition gives BREAKPOINT_COND, and disabled without a condition gives
                // BREAKPOINT_DISABLED.
                if (enabled) {
                    if (conditionEnabled) {
                        id = IDebugImageConstants.BREAKPOINT_COND;
                    }
                    else {
                        id = IDebugImageConstants.BREAKPOINT;
                    }
                }
                else {
                    if (conditionEnabled) {
                        id = IDebugImageConstants.BREAKPOINT_DISABLED_COND;
                    }
                    else {
                        id = IDebugImageConstants.BREAKPOINT_DISABLED;
                    }
                }
                // The icon is loaded from this plugin's bundle; if reading the breakpoint state
                // throws CoreException, the error is logged and the PyDev image is used.
                return ImageHelper.getImage(new ExamImageDescriptor("de.vw.exam.client.execution.testdebugger",
                        id));
            }
            catch (CoreException e) {
                Log.logger(this).error("Could not get image for debug object. ", e);
            }
        }

        // Reached for every element that is not an ExamBreakpoint, and also after a failed state
        // read.
        return super.getImage(element);
    }

    @Override
    public String getText(Object element) {
        try {
            if (element instanceof ExamBreakpoint) {
                ExamBreakpoint breakpoint = (ExamBreakpoint) element;
                return breakpoint.getLabel();
            }
            else if (element instanceof PyBreakpoint) {
                IMarker marker = ((PyBreakpoint) element).getMarker();
                Object operation = marker
                        .getAttribute(AbstractExamBreakpoint.PYTHON_BODY_OPERATION);
                // A missing or empty operation attribute marks a plain PyDev breakpoint, which
                // gets the superclass text.
                if (operation != null && !operation.equals("")) {
                    // The label attribute is rewritten on the marker before it is read, so the
                    // text shows the operation's current name; for example, "old@x" with operation
                    // name "run" becomes "run@x" and is shown as "run@x@(uuid: <uuid>)".
                    updateLabel(marker, (String) operation);
                    return marker.getAttribute(AbstractExamBreakpoint.LABEL) + "@(uuid: "
                            + operation + ")";
                }
            }
        }
        catch (CoreException e) {
            // On a marker read failure, the status message is logged and the superclass text is
            // returned.
            Log.logger(this).error("Could not get label for debug object.", e, e.getStatus().getMessage());
        }
        return super.getText(element);
    }

    /**
     * For correctly displaying operation names in the ui.
     * 
     * @param marker
     *            the marker
     * @param operationUUID
     *            the operation uuid
     */
    private static void updateLabel(IMarker marker, String operationUUID) {
        // The uuid is expected to resolve to an OperationTO; when nothing is found, the stored
        // label stays as it is.
        OperationTO op = (OperationTO) ModelHelper.getElementByUUID(operationUUID);
        if (op != null) {
            // The "<null>" default contains no "@", so a marker without a label is left unchanged.
            String label = marker.getAttribute(AbstractExamBreakpoint.LABEL, "<null>");
            int index = label.indexOf("@");
            if (index > -1) {
                // The suffix keeps the first "@" and everything after it; only the part before it
                // is replaced by the display name.
                String suff = label.substring(index);
                StringBuilder labelBuilder = new StringBuilder();
                labelBuilder.append(op.getName().getDisplayText());
                labelBuilder.append(suff);
                try {
                    // Writing the attribute persists the new name on the marker, so later reads
                    // see it too.
                    marker.setAttribute(AbstractExamBreakpoint.LABEL,
                            labelBuilder.toString());
                }
                catch (CoreException e) {
                    Log.logger(ExamDebugModelPresentation.class).error(
                            new String[] {"Could not change the breakpoint label.", e.getMessage()});
                }
            }
        }
    }

    @Override
    public String getEditorId(IEditorInput input, Object element) {
        if (input instanceof ExamElementEditorInput) {
            String inputId = ((ExamElementEditorInput) input).getElementId();
            try {
                // Each call asks the server for the element; if the lookup fails or the element
                // type has no match below, the superclass editor id is used.
                ModelElementTO elem = ExamServerRepo.INSTANCE.srv().modeler()
                        .findById(inputId);

                // resolve the exact editor type for MainFlows, TestSequences and Testactivities
                if (elem instanceof MainFlowBaseTO) {
                    // A MainFlow opens in the activity-diagram editor only when its implementation
                    // type is AD; any other type goes to the sequence-diagram editor.
                    if (((MainFlowBaseTO) elem).getImplementationDiagramType() ==
                            ImplementationDiagramType.AD) {
                        return "editor.ad.editActivityDiagram";
                    }
                    return "editor.sd.editSequenceDiagram";
                }
                else if (elem instanceof TestSequenceTO || elem instanceof ClassOperationTO) {
                    return "editor.sd.editSequenceDiagram";
                }
                else if (elem instanceof TestActivityTO) {
                    return "editor.ad.editActivityDiagram";
                }
            }
            catch (ExamException | IOException e) {
                Log.logger(this).error("Could not resolve editor type for " + element.toString(), e);
            }
        }
        else if (input instanceof PythonBodyEditorInput) {
            // Python body inputs always map to the python body editor, without a server call.
            return "editor.editPythonBody";
        }
        else if (input instanceof PydevFileEditorInput) {
            return PyEdit.EDITOR_ID;
        }
        return super.getEditorId(input, element);
    }

    @Override
    public IEditorInput getEditorInput(Object element) {
        try {
            // When this preference is off, neither branch runs and the superclass input is always
            // returned.
            boolean canStepIntoGUIElement = PreferenceAPI
                    .canStepIntoGUIElement();
            if (canStepIntoGUIElement && element instanceof ExamBreakpoint) {
                ExamBreakpoint breakpoint = (ExamBreakpoint) element;
                DiagramLocationTO symbol = breakpoint.getExamLocation();
                String uuid = symbol.getUuid();
                // An empty operation name is passed, so the lookup depends on the uuid alone.
                String opName = "";

                ModelElementTO elem = ExamServerRepo.INSTANCE
                        .srv().debug().getEditableElement(uuid, opName);

                // Only test flows and class operations are wrapped as editor input; any other
                // element falls through to the superclass.
                if (elem instanceof TestFlowTO || elem instanceof ClassOperationTO) {
                    return new ExamElementEditorInput(elem);
                }
            }
            else if (canStepIntoGUIElement && element instanceof PyBreakpoint) {
                IMarker marker = ((PyBreakpoint) element).getMarker();

                // The "" default lets a breakpoint without a python-body operation skip the server
                // call.
                String uuid = marker.getAttribute(
                        AbstractExamBreakpoint.PYTHON_BODY_OPERATION, "");
                if (uuid != null && uuid.length() > 0) {
                    String opName = "";
                    ModelElementTO elem = ExamServerRepo.INSTANCE
                            .srv().debug().getEditableElement(uuid, opName);

                    // The result is cast to PBOperationCTO, so the server is expected to return a
                    // python-body operation for this uuid.
                    return new PythonBodyEditorInput((PBOperationCTO) elem);
                }

            }
        }
        catch (ExamException | IOException e) {
            // On a server failure, the error is logged and the PyDev editor input is returned.
            Log.logger(this).error("Could not resolve editor input for " + element.toString(), e);
        }
        return super.getEditorInput(element);
    }
}
