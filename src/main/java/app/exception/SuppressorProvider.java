/*
 * Holds one shared ExceptionSuppressor, created when this class initializes.
 */
package app.exception;

public final class SuppressorProvider {
   public static final ExceptionSuppressor suppressor = new ExceptionSuppressor();
}
