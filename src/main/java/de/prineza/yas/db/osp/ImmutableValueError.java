/*
 * Thrown when a mutator is called on a value marked immutable; as an Error it needs no throws
 * declaration.
 */
package de.prineza.yas.db.osp;

public class ImmutableValueError extends java.lang.Error {
    public ImmutableValueError() {
        super();
    }
    public ImmutableValueError(String msg) {
        super(msg);
    }
    public ImmutableValueError(Throwable cause) {
        super(cause);
    }
    public ImmutableValueError(String msg, Throwable cause) {
        super(msg, cause);
    }
}
