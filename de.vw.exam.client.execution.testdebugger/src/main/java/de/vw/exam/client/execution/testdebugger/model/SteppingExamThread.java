package de.vw.exam.client.execution.testdebugger.model;

import de.vw.exam.client.common.ui.locator.DiagramSourceLocationMapping;
import de.vw.exam.client.common.ui.locator.ModelHelper;
import de.vw.exam.client.common.ui.locator.PythonBodySourceLocationMapping;
import de.vw.exam.client.common.ui.locator.SourceLocationMapping;
import de.vw.exam.client.execution.testdebugger.breakpoint.ExamShadowBreakpoint;
import de.vw.exam.client.execution.testdebugger.preferences.PreferenceAPI;
import de.vw.exam.client.rpc.api.ExamServerRepo;
import de.vw.exam.client.rpc.api.exception.ExamException;
import de.vw.exam.client.utilities.util.log.Log;
import de.vw.exam.shared.ws1.ad.ADAbstractOperationCallNodeTO;
import de.vw.exam.shared.ws1.ad.ADAbstractRegionTO;
import de.vw.exam.shared.ws1.ad.ADAbstractStartNodeTO;
import de.vw.exam.shared.ws1.ad.ADEdgeTO;
import de.vw.exam.shared.ws1.ad.ADEndNodeTO;
import de.vw.exam.shared.ws1.ad.ADJoinForkRegionTO;
import de.vw.exam.shared.ws1.ad.ADMergeNodeTO;
import de.vw.exam.shared.ws1.ad.ADNodeTO;
import de.vw.exam.shared.ws1.ad.ADOperationTO;
import de.vw.exam.shared.ws1.ad.ADSubActivityRegionTO;
import de.vw.exam.shared.ws1.ad.ADSynchronizedRegionTO;
import de.vw.exam.shared.ws1.ad.ADTestFlowNodeTO;
import de.vw.exam.shared.ws1.anyeditor.AbstractItemWithLocalIdTO;
import de.vw.exam.shared.ws1.base.ClassTO;
import de.vw.exam.shared.ws1.base.ImplementationClassTO;
import de.vw.exam.shared.ws1.base.OperationTO;
import de.vw.exam.shared.ws1.base.TestFlowTO;
import de.vw.exam.shared.ws1.basetypes.ImplementationType;
import de.vw.exam.shared.ws1.basetypes.devel.ElementKindUtil;
import de.vw.exam.shared.ws1.browser.BrowserElementTO;
import de.vw.exam.shared.ws1.browser.impl.ClassOperationBrowserTOImpl;
import de.vw.exam.shared.ws1.sd.SDCallStepTO;
import de.vw.exam.shared.ws1.sd.SDCallTO;
import de.vw.exam.shared.ws1.sd.SDOperationCallTO;
import de.vw.exam.shared.ws1.sd.SDOperationTO;
import de.vw.exam.shared.ws1.sd.SDStepTO;
import de.vw.exam.shared.ws1.sd.SDTestFlowRefTO;
import de.vw.exam.shared.ws1.types.DiagramLocationTO;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.debug.core.DebugException;
import org.python.pydev.debug.model.AbstractDebugTarget;
import org.python.pydev.debug.model.PyStackFrame;
import org.python.pydev.debug.model.remote.SetBreakpointCommand;

/**
 * Thread with stepping functionality. Using this thread it is possible to move
 * through start debugger steps easily.
 * 
 */
public class SteppingExamThread extends ExamThread {
  public SteppingExamThread(AbstractDebugTarget target, String name, String id) {
    super(target, name, id);
  }

  /**
   * Stepping into can be done into synchronous activity, sequence call or to
   * operation implemented with Python<br>
   * If there is nothing to step into, we do the step over
   * 
   * @throws DebugException the server can't step further
   */
  public void stepInto() throws DebugException {
    // Cached breakpoints are dropped so they are looked up again at the stop this step leads to.
    breakpoints.clear();

    if (!isPydevThread) {

      // Get current position in Exam editors
      PyStackFrame frame = (PyStackFrame) getTopStackFrame();

      AbstractItemWithLocalIdTO symbol = null;

      try {
        symbol = DiagramSourceLocationMapping.getCurrentPosition(
            frame.getPath().toOSString(), frame.getName(), frame.getLineNumber());
      } catch (IOException e) {
        Log.logger(this).error("Could not step into. ModelElementTO for the current position not found.", e);
      }

      // With no diagram element at the current position, or after a failed lookup, a plain Python
      // step into is done.
      if (symbol == null) {
        pythonStepInto();
        return;
      }

      // Symbols that are neither SD steps nor AD nodes send no command.
      if (symbol instanceof SDStepTO) {
        stepIntoSd((SDStepTO) symbol);
      } else if (symbol instanceof ADNodeTO) {
        stepIntoAd((ADNodeTO) symbol);
      }
    }
  }

  private void stepIntoSd(SDStepTO step) throws DebugException {
    if (step instanceof SDCallStepTO) {
      // Only calls to test flows and to operations are entered; every other step is stepped over.
      SDCallTO call = ((SDCallStepTO) step).getCall();
      if (call instanceof SDTestFlowRefTO) {
        stepIntoUseCaseRef(((SDTestFlowRefTO) call).getTestFlow());
      } else if (call instanceof SDOperationCallTO) {
        stepIntoOperationCall(((SDOperationCallTO) call).getOperation());
      } else {
        stepOver();
      }
    } else {
      stepOver();
    }
  }

  private void stepIntoAd(ADNodeTO node) throws DebugException {

    if (node instanceof ADTestFlowNodeTO) {
      stepIntoUseCaseRef(((ADTestFlowNodeTO) node).getTestFlow());
    } else if (node instanceof ADAbstractOperationCallNodeTO) {
      stepIntoOperationCall(((ADAbstractOperationCallNodeTO) node).getOperation());
    } else if (node instanceof ADSubActivityRegionTO || node instanceof ADSynchronizedRegionTO) {
      // break at the start node of the region
      ADAbstractStartNodeTO start = ((ADAbstractRegionTO) node).getStartNode();
      // The shadow breakpoint is posted before resume so the run stops at the region's start node.
      setShadowBreakpoint(start);
      resume();
    } else if (node instanceof ADJoinForkRegionTO) {
      // step into each of the opened activities
      for (ADEdgeTO edge : ((ADJoinForkRegionTO) node).getStartNode().getOutEdges()) {
        // One breakpoint is set per edge leaving the fork's start node, then a single resume
        // follows.
        setShadowBreakpoint(edge.getToNode());
      }
      // and resume...
      resume();
    } else {
      stepOver();
    }
  }

  private void stepIntoUseCaseRef(TestFlowTO usecase) throws DebugException {
    DiagramLocationTO loc = null;
    try {
      // A failed server query is logged and handled like a missing start location, which means a
      // step over.
      loc = ExamServerRepo.INSTANCE.srv().debug().getDiagramStartLocation(usecase.getId());
    } catch (RemoteException | ExamException e) {
      Log.logger(this).error(e.getMessage(), e);
    }

    if (loc != null) {
      setShadowBreakpoint(loc);
      resume();
    } else {
      // No start location known, so step over
      stepOver();
    }

  }

  private void stepIntoOperationCall(OperationTO operation) throws DebugException {

    OperationTO opToStepIn = getOperationImplementation(operation);
    // An implementation type that is still null after lookup falls through to the final step over.
    if (opToStepIn.getImplementationType() == ImplementationType.SD) {
      DiagramLocationTO loc = null;
      try {
        loc = ExamServerRepo.INSTANCE.srv().debug().getDiagramStartLocation(opToStepIn.getId());
      } catch (RemoteException | ExamException e) {
        Log.logger(this).error(e.getMessage(), e);
      }

      if (loc != null) {
        // use the UUID of the parent of the implementation element
        BrowserElementTO parent = ModelHelper.getParentOfElement(opToStepIn);
        // The line is resolved in the code of the implementation's parent element, not under the
        // location's own uuid.
        setShadowBreakpoint(loc, parent.getUuid());
        // Registering the thread makes the suspend at the shadow breakpoint store its stack.
        target.addSteppingThread(getId());
        resume();
      } else {
        // No start location known, so step over
        stepOver();
      }
    } else if (opToStepIn.getImplementationType() == ImplementationType.PYTHON) {
      if (PreferenceAPI.canStepIntoPython()) {
        stepIntoPythonBody(opToStepIn);
      } else {
        stepOver();
      }
    } else {
      // Other implementation types are stepped over
      stepOver();
    }
  }

  private void stepIntoPythonBody(final OperationTO operation) throws DebugException {
    ClassTO cls;

    // Operations from the browser get their class as parent element,
    // diagram operations reference their class directly.
    if (operation instanceof ClassOperationBrowserTOImpl) {
      // Browser operations must have a ClassTO parent.
      cls = (ClassTO) ModelHelper.getParentOfElement(operation);
    } else {
      // Any other operation that is not an SDOperationTO must be an ADOperationTO for this cast.
      cls =
          operation instanceof SDOperationTO
              ? ((SDOperationTO) operation).getClazz()
              : ((ADOperationTO) operation).getClazz();
    }

    String file;
    try {
      file = SourceLocationMapping.resolveFileFromElement(cls);
      int pythonFirstEntry =
          PythonBodySourceLocationMapping.resolvePythonBodyCodeStart(file, operation
              .getName().getDisplayText());

      // A start line of 0 or less means no Python body was found.
      if (pythonFirstEntry > 0) {
        ExamShadowBreakpoint shadowBreakpoint = new ExamShadowBreakpoint(file, pythonFirstEntry);
        SetBreakpointCommand cmd =
            new SetBreakpointCommand(
                target, shadowBreakpoint.getId(), file, pythonFirstEntry, null, "None", "python-line");
        target.postCommand(cmd);
        // The manager gets the same instance whose id was sent with the command, so the two stay
        // paired.
        target.getShadowBreakpointManager().addShadowBreakpoint(getId(), shadowBreakpoint);
        target.addSteppingThread(getId());
        resume();
      } else {
        // No python body start found, so step over
        stepOver();
      }
    } catch (IOException e) {
      // After this error the thread is neither resumed nor stepped and stays suspended.
      Log.logger(this).warn("Could not resolve python body in generated code", e);
    }
  }

  private OperationTO getOperationImplementation(final OperationTO operation) {

    OperationTO result = operation;

    // Without an implementation type, look up the operation of the same name
    // in the implementation class of the operation's class
    if (result.getImplementationType() == null) {
      String itfId = null;
      if (result instanceof ADOperationTO) {
        itfId = ((ADOperationTO) result).getClazz().getId();
      } else if (result instanceof SDOperationTO) {
        itfId = ((SDOperationTO) result).getClazz().getId();
      }

      if (itfId != null) {
        ImplementationClassTO impl = target.getImplementationClass(itfId);
        List<BrowserElementTO> operations =
            ModelHelper.getChildrenOfElement(impl, ElementKindUtil.ELEMENT_OPERATION);

        // Find the corresponding operation (by name)
        for (BrowserElementTO op : operations) {
          if (op.getName().getDisplayText().equals(result.getName().getDisplayText())) {
            result = (OperationTO) op;
            break;
          }
        }
      }
    }
    return result;
  }

  /**
   * Determines what is the current location, and based on this, it finds and
   * set a shadow breakpoint
   * 
   * @throws DebugException Exception thrown by server, by calling the step over
   *           command
   */
  @Override
  public void stepOver() throws DebugException {
    breakpoints.clear();

    if (!isPydevThread) {
      // Get current position in Exam editors
      PyStackFrame frame = (PyStackFrame) getTopStackFrame();

      AbstractItemWithLocalIdTO symbol = null;

      try {
        symbol = DiagramSourceLocationMapping.getCurrentPosition(
            frame.getPath().toOSString(), frame.getName(), frame.getLineNumber());
      } catch (IOException e) {
        Log.logger(this).error("Could not step over. ", e);
      }

      // On an AD node, stepping follows diagram edges instead of Python lines.
      if (symbol instanceof ADNodeTO) {
        stepOverAd((ADNodeTO) symbol);
        return;
      }

      // Exam mode means the position maps to a diagram element or the frame belongs to an
      // operation with a known uuid. Either way a Python step over follows, registered as stepping
      // only in Exam mode.
      boolean examMode = symbol != null;

      if (!examMode) {
        String uuid =
            SourceLocationMapping.getOperationUuid(frame.getPath().toOSString(), frame.getName());

        examMode = uuid != null;
      }

      if (examMode) {
        // if it is code initiated from exam being stepped, add it
        // so we can get stackframe populated
        target.addSteppingThread(getId());
      }

      pythonStepOver();

    }
  }

  private void stepOverAd(final ADNodeTO node) throws DebugException {
    List<AbstractItemWithLocalIdTO> nextSymbols = new ArrayList<>();

    // Merge and end nodes end the current flow, so the step leaves it instead of following edges.
    if (node instanceof ADMergeNodeTO || node instanceof ADEndNodeTO) {
      stepReturn();
      return;
    }

    for (ADEdgeTO edge : node.getOutEdges()) {
      nextSymbols.add(edge.getToNode());
    }

    if (!nextSymbols.isEmpty()) {

      for (AbstractItemWithLocalIdTO sym : nextSymbols) {
        // A breakpoint goes on every successor node before one resume, whichever branch is taken.
        setShadowBreakpoint(sym);
      }

      resume();
    } else {
      // no following node, so step out
      stepReturn();
    }
  }

  /**
   * This goes out of the currently executed operation (whether it has python
   * body or is extended by SD/AD or use case)
   * 
   * @throws DebugException When server connection failed
   */
  public void stepReturn() throws DebugException {
    breakpoints.clear();

    if (!isPydevThread) {

      // Get current position in Exam editors
      PyStackFrame frame = (PyStackFrame) getTopStackFrame();

      AbstractItemWithLocalIdTO symbol = null;

      try {
        symbol = DiagramSourceLocationMapping.getCurrentPosition(
            frame.getPath().toOSString(), frame.getName(), frame.getLineNumber());
      } catch (IOException e) {
        Log.logger(this).error("Could not step over. ", e);
      }

      if (symbol instanceof ADNodeTO) {
        // we are on an activity node in AD
        ADNodeTO node = (ADNodeTO) symbol;
        // An AD node outside any region falls through to a Python step return without registering
        // the thread as stepping.
        ADAbstractRegionTO region = node.getRegion();
        if (region != null) {
          // we are in some region in AD, so we should step behind it
          // in region "out" edges
          for (ADEdgeTO edge : region.getOutEdges()) {
            setShadowBreakpoint(edge.getToNode());
          }
          resume();
          return;
        }
      } else {
        target.addSteppingThread(getId());
      }

      // native python step return
      pythonStepReturn();
    }
  }

  /**
   * Sets a shadow breakpoint at the generated code line of the given symbol.
   */
  private void setShadowBreakpoint(final AbstractItemWithLocalIdTO symbol) {
    try {
      int line = DiagramSourceLocationMapping.resolveLineNumber(symbol);

      // A line of 0 or less sets nothing, but callers still resume afterwards.
      if (line > 0) {
        String file = DiagramSourceLocationMapping.resolveFileFromExamLocation(symbol);
        ExamShadowBreakpoint shadowBreakpoint = new ExamShadowBreakpoint(file, line);
        SetBreakpointCommand cmd =
            new SetBreakpointCommand(
                target, shadowBreakpoint.getId(), file, line, null, "None", "python-line");
        target.postCommand(cmd);
        target.getShadowBreakpointManager().addShadowBreakpoint(getId(), shadowBreakpoint);
      }
    } catch (IOException e) {
      Log.logger(this).error("Could not set shadow breakpoint. ", e);
    }
  }

  private void setShadowBreakpoint(final DiagramLocationTO loc, final String parentUuid) {
    // A null parent uuid falls back to the location's own uuid for both the line and the file
    // lookup.
    String codeElementUuid = parentUuid == null ? loc.getUuid() : parentUuid;

    try {
      int line =
          DiagramSourceLocationMapping.resolveLineNumber(
              codeElementUuid, loc.getUuid(), loc.getLocalId());
      if (line > 0) {
        String file = SourceLocationMapping.resolveFileFromUUID(codeElementUuid);
        ExamShadowBreakpoint shadowBreakpoint = new ExamShadowBreakpoint(file, line);
        SetBreakpointCommand cmd =
            new SetBreakpointCommand(
                target, shadowBreakpoint.getId(), file, line, null, "None", "python-line");
        target.postCommand(cmd);
        target.getShadowBreakpointManager().addShadowBreakpoint(getId(), shadowBreakpoint);
      }
    } catch (IOException e) {
      Log.logger(this).error("Could not set shadow breakpoint. ", e);
    }
  }

  private void setShadowBreakpoint(final DiagramLocationTO loc) {
    // Passing the location's own uuid has the same effect as passing null.
    setShadowBreakpoint(loc, loc.getUuid());
  }
}
