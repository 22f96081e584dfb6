// Stand-in for the model's view of an operation owned by a class.
package de.vw.exam.shared.ws1.base;

public interface ClassOperationTO extends OperationTO {
}
