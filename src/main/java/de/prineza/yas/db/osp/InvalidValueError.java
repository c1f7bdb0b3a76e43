package de.prineza.yas.db.osp;

/**
 * The exception is thrown when attempting to assign an invalid value to an
 * Assignable instance.
 */
public class InvalidValueError extends Error
{
   /**
    * Constructor.
    */
   public InvalidValueError()
   {
      // This is an Error, not an Exception, so callers are not forced to catch it.
      super();
   }

   /**
    * Constructor.
    * @param message the error message
    */
   public InvalidValueError(String message)
   {
      super(message);
   }

   /**
    * Constructor.
    * @param cause the cause of the error
    */
   public InvalidValueError(Throwable cause)
   {
      super(cause);
   }

   /**
    * Constructor.
    * @param message the error message
    * @param cause the cause of the error
    */
   public InvalidValueError(String message, Throwable cause)
   {
      super(message, cause);
   }
}
