/*
 * Command handler that evaluates the text selected in the active editor through the superclass's
 * eval method. An empty or blank selection does nothing, and the handler always returns null.
 */
package de.vw.exam.client.execution.testdebugger.action;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.texteditor.ITextEditor;
import org.python.pydev.debug.ui.actions.EvalExpressionAction;

@SuppressWarnings("restriction")
public class ExamEvalExpressionHandler extends EvalExpressionAction {

    public Object execute(ExecutionEvent event) throws ExecutionException {
        // Requires the active editor to be a text editor; any other editor fails this cast.
        ITextEditor textEditor = (ITextEditor) HandlerUtil.getActiveEditor(event);
        ITextSelection sel = (ITextSelection)textEditor.getSelectionProvider().getSelection();
        String expr = sel.getText(); // Currently selected expression
        // Whitespace-only selections are skipped.
        if (expr != null && expr.trim().length() > 0 ) {
            try {
                // the superclass' eval(String) is not accessible, so it is invoked reflectively
                Method m = this.getClass().getSuperclass().getDeclaredMethod("eval", String.class);
                // Lifts Java access checks so the non-public eval can be called.
                m.setAccessible(true);
                m.invoke(this, expr);
            } catch (InvocationTargetException | IllegalArgumentException | IllegalAccessException | NoSuchMethodException | SecurityException e) {
                // Failures, including an exception thrown inside eval, are reported to the caller.
                throw new ExecutionException("Could not evaluate " + expr, e);
            }
        }
        return null;
    }

}
