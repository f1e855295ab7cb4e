package unnamed;

/**
 * Instances of this interface are used to convert exceptions to readable form
 * text message to end user.
 * 
 */
public interface ExceptionFormatter {
	/**
	 * Returns string presentation of the error to user.
	 * 
	 * @param context
	 *            - the context in which the exception occured
	 * @param title
	 *            - the error as a short title
	 * @param msg
	 *            - the error as a message
	 * @param t
	 *            - the exception
	 * 
	 * @return the string representation of the message
	 */
	String formatError(ErrorContext context, String title, String msg,
			Throwable t);
}
