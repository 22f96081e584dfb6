package de.vw.exam.client.execution.testdebugger.model;

import de.vw.exam.client.utilities.util.log.Log;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.internal.ui.actions.variables.ChangeVariableValueInputDialog;
import org.eclipse.debug.ui.actions.IVariableValueEditor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * This class realizes basic behavior for variable value editor, allowing
 * values of variables to be changed.
 */
public class ExamVariableValueEditor implements IVariableValueEditor {

  private static final String TITLE = "Change variable value";
  private static final String MESSAGE = "Enter a new value for '%s'. \nPlease note that the entered text must be a valid Python expression. "
      + "Don't forget to enclose strings in quotation marks ''!";
  private static final String STR = "str";

  /** {@inheritDoc} */
  @Override
  public boolean editVariable(IVariable variable, Shell parentShell) {
    String varName = "";
    String varValue = "";

    try {
      varName = variable.getName();
      varValue = getExpressionValue(variable);
    } catch (DebugException e) {
      Log.logger(this).warn("Unable to access variable", e);
      // Returning true reports the edit as handled even when the variable cannot be read, so no
      // other editor takes over.
      return true;
    }

    ChangeVariableValueInputDialog inputDialog =
        new ChangeVariableValueInputDialog(parentShell, TITLE, String.format(MESSAGE, varName), varValue, null);
    inputDialog.open();
    // This is null when the dialog is cancelled, and then nothing is set.
    String newValue = inputDialog.getValue();
    if (newValue != null) {
      try {
        variable.setValue(newValue);
      } catch (DebugException e) {
        Log.logger(this).warn("Unable to change the value of variable " + varName, e);
        MessageDialog.openError(parentShell, TITLE, e.getMessage());
      }
    }
    return true;
  }

  /**
   * Query the variable to receive an expression value.
   * <p>
   * If the variable has no value string, null is returned.
   * </p>
   * 
   * @param variable the variable for which the string value will be obtained
   * @return the expression value of the variable, which can be used to set it
   * @throws DebugException If we receive an error, while querying the variable
   */
  protected String getExpressionValue(IVariable variable) throws DebugException {
    // A null value string is returned unchanged.
    String rawValue = variable.getValue().getValueString();
    String value = rawValue;

    if (rawValue != null) {
      // The value string may have the form 'typeName: value'.
      // Only the part after ": " is shown to the user.
      int index = rawValue.indexOf(": ");
      // index > 0 requires a non-empty type part. Example: "str: abc" becomes "abc", then "'abc'"
      // for a str variable. A string without ": " or starting with it is shown whole and never
      // quoted.
      if (index > 0) {
        value = rawValue.substring(index + 2);

        // If the variable is of type string, we have to add quotation marks,
        // because otherwise the set value might not be a valid python string.
        if (STR.equals(variable.getReferenceTypeName())) {
          value = addQuotationMarks(value);
        }
      }
    }

    return value;
  }

  /**
   * Add quotation marks to a String.<br>
   * Single quotation marks are used, unless the string contains a single
   * quotation mark; then double quotation marks are used. A string that
   * contains both gets single quotation marks with its single ones escaped.
   * 
   * @param value The String, to which we add the quotation marks
   * @return The passed value String, including the quotation marks
   */
  protected String addQuotationMarks(String value) {
    // Example: it's becomes "it's", abc becomes 'abc', and it's "x" becomes 'it\'s "x"'.
    if (value.contains("'") && value.contains("\"")) {
      return "'" + value.replace("'", "\\'") + "'";
    } else if (value.contains("'")) {
      return "\"" + value + "\"";
    } else {
      return "'" + value + "'";
    }
  }

  /** {@inheritDoc} */
  @Override
  public boolean saveVariable(IVariable variable, String expression, Shell context) {
    try {
      // Only str variables are saved here; for all other types false is returned without setting
      // anything.
      if (!STR.equals(variable.getReferenceTypeName()))
        return false;

      // Check the passed expression String to be a valid python text.
      // If not, add quotation marks.
      expression = getProperString(expression, context);

      // New expression String is valid -> set value
      variable.setValue(expression);

      return true;
    } catch (DebugException e) {
      // A failed read or write is reported as not saved.
      return false;
    }
  }

  /**
   * Get the proper string modification by checking the passed string and
   * potentially adding quotation marks.<br>
   * If the string starts with a quotation mark do nothing.<br>
   * If it doesn't, ask user for addition of quotation marks.
   * 
   * @param expression The expression string that will be checked for python
   *          validity.
   * @param sh The Shell which will be the parent of our user interface
   *          question window.
   * @return A valid string (either an unmodified version or one including
   *         quotation markers
   */
  protected String getProperString(String expression, Shell sh) {
    String value = expression;
    // Only the first character is checked. Example: 'abc is kept as typed, while abc prompts the
    // user.
    if (!(value.startsWith("'") || value.startsWith("\""))) {
      boolean userInput = getUserInput(sh);
      if (userInput)
        value = addQuotationMarks(value);
    }
    return value;
  }

  /**
   * Open a question dialog to ask the user, if EXAM may add quotation marks or
   * not.
   * 
   * @param sh The Shell which will be the parent of our user interface
   * @return The user response, if quotation marks shall be added
   */
  protected boolean getUserInput(Shell sh) {
    // This blocks until answered and returns true only for Yes.
    return MessageDialog.openQuestion(
        sh, "Add quotation marks?",
        "EXAM has detected, that the variable type is "
            + STR + " and that the new value does not contain quotation marks. "
            + "Thus, setting the value might fail. Do you want EXAM to automatically "
            + "add quotation marks around the value?");
  }
}
