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
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.ui.DebugUITools;
import org.python.pydev.debug.model.PyDebugModelPresentation;
import org.python.pydev.debug.model.PyStackFrame;
import org.python.pydev.debug.model.PyVariable;

public class EvalExpressionAction extends AbstractHandler {

    /**
     * Returns null without evaluating anything, so eval is never called from here, unlike PyDev's
     * handler, which evaluates the text selected in the editor.
     */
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
        DebugPlugin.getDefault().getExpressionManager().addExpression(new Expression(expression, new Value(value), frame));
    }

    /**
     * The value shown for an expression: not an IVariable like PyVariable, whose content provider the
     * Expressions view would otherwise apply to the expression itself.
     */
    private static class Value extends PlatformObject implements IValue {

        private final IValue value;

        Value(IValue value) {
            this.value = value;
        }

        @Override
        public String getReferenceTypeName() throws DebugException {
            return value.getReferenceTypeName();
        }

        @Override
        public String getValueString() throws DebugException {
            return value.getValueString();
        }

        @Override
        public boolean isAllocated() throws DebugException {
            return value.isAllocated();
        }

        @Override
        public IVariable[] getVariables() throws DebugException {
            return value.getVariables();
        }

        @Override
        public boolean hasVariables() throws DebugException {
            return value.hasVariables();
        }

        @Override
        public String getModelIdentifier() {
            return value.getModelIdentifier();
        }

        @Override
        public IDebugTarget getDebugTarget() {
            return value.getDebugTarget();
        }

        @Override
        public ILaunch getLaunch() {
            return value.getLaunch();
        }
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
