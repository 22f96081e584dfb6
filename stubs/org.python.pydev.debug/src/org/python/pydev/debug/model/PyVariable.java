/* Stand-in for PyDev's variable of a frame; its value string is pydevd's "type: value". */
package org.python.pydev.debug.model;

import java.io.StringReader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;
import org.python.pydev.debug.model.remote.FrameCommand;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class PyVariable extends PlatformObject implements IVariable, IValue {

    private final PyStackFrame frame;

    private final String name;

    private String type;

    private String value;

    public PyVariable(PyStackFrame frame, String name, String type, String value) {
        this.frame = frame;
        this.name = name;
        this.type = type;
        this.value = value;
    }

    /** Reads the variables of pydevd's XML reply; a missing, failed or empty reply is an error when required. */
    static PyVariable[] fromXml(PyStackFrame frame, String xml, boolean required) throws DebugException {
        try {
            NodeList vars = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getElementsByTagName("var");
            PyVariable[] result = new PyVariable[vars.getLength()];
            for (int i = 0; i < result.length; i++) {
                Element v = (Element) vars.item(i);
                result[i] = new PyVariable(frame, decode(v.getAttribute("name")), v.getAttribute("type"),
                        decode(v.getAttribute("value")));
            }
            if (required && result.length == 0) {
                throw new IllegalArgumentException("no value");
            }
            return result;
        } catch (Exception e) {
            throw new DebugException(new Status(IStatus.ERROR, "org.python.pydev.debug", "pydevd: " + e.getMessage(), e));
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    @Override
    public void setValue(String expression) throws DebugException {
        PyVariable result = frame.request(FrameCommand.CHANGE_VARIABLE, name, expression)[0];
        type = result.type;
        value = result.value;
        frame.getTarget().fireEvent(new DebugEvent(this, DebugEvent.CHANGE, DebugEvent.CONTENT));
    }

    @Override
    public void setValue(IValue newValue) throws DebugException {
        setValue(newValue.getValueString());
    }

    @Override
    public boolean supportsValueModification() {
        return true;
    }

    @Override
    public boolean verifyValue(String expression) {
        return true;
    }

    @Override
    public boolean verifyValue(IValue newValue) {
        return true;
    }

    @Override
    public IValue getValue() {
        return this;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getReferenceTypeName() {
        return type;
    }

    @Override
    public boolean hasValueChanged() {
        return false;
    }

    @Override
    public String getValueString() {
        return value;
    }

    @Override
    public boolean isAllocated() {
        return true;
    }

    @Override
    public IVariable[] getVariables() {
        return new IVariable[0];
    }

    @Override
    public boolean hasVariables() {
        return false;
    }

    @Override
    public String getModelIdentifier() {
        return frame.getModelIdentifier();
    }

    @Override
    public IDebugTarget getDebugTarget() {
        return frame.getDebugTarget();
    }

    @Override
    public ILaunch getLaunch() {
        return frame.getLaunch();
    }
}
