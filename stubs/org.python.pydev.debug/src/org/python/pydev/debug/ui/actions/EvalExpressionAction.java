/* Stand-in for PyDev's evaluate action: evaluates an expression in the selected frame and adds it to the Expressions view. */
package org.python.pydev.debug.ui.actions;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IExpression;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.ui.DebugUITools;
import org.python.pydev.debug.model.PyDebugModelPresentation;
import org.python.pydev.debug.model.PyStackFrame;
import org.python.pydev.debug.model.PyVariable;

public class EvalExpressionAction extends AbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        return null;
    }

    /** Evaluates in the selected frame; a failure's message is shown as the value. */
    private void eval(String expression) {
        PyStackFrame frame = Adapters.adapt(DebugUITools.getDebugContext(), PyStackFrame.class);
        if (frame == null) {
            return;
        }
        IValue value;
        try {
            value = frame.evaluate(expression);
        } catch (DebugException e) {
            value = new PyVariable(frame, expression, "error", e.getMessage());
        }
        DebugPlugin.getDefault().getExpressionManager().addExpression(new Expression(expression, value, frame));
    }

    /** An evaluated expression with its value. */
    private static class Expression extends PlatformObject implements IExpression {

        private final String text;

        private final IValue value;

        private final PyStackFrame frame;

        Expression(String text, IValue value, PyStackFrame frame) {
            this.text = text;
            this.value = value;
            this.frame = frame;
        }

        @Override
        public String getExpressionText() {
            return text;
        }

        @Override
        public IValue getValue() {
            return value;
        }

        @Override
        public IDebugTarget getDebugTarget() {
            return frame.getDebugTarget();
        }

        @Override
        public void dispose() {
        }

        @Override
        public String getModelIdentifier() {
            return PyDebugModelPresentation.PY_DEBUG_MODEL_ID;
        }

        @Override
        public ILaunch getLaunch() {
            return frame.getLaunch();
        }
    }
}
