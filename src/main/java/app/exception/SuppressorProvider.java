package app.exception;

import platform.DefaultSuppressor;

public final class SuppressorProvider {
   /**
    * One shared instance, created when this class is initialized.
    */
   public static final DefaultSuppressor suppressor = new DefaultSuppressor();
}
