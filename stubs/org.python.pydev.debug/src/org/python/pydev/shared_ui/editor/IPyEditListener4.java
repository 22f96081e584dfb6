/* Stand-in for PyDev's editor listener extension: told when the editor is created. */
package org.python.pydev.shared_ui.editor;

public interface IPyEditListener4 {

    void onEditorCreated(BaseEditor edit);
}
