/*
 * Attaches one throwable to another as suppressed through reflection, using a
 * Throwable.addSuppressed(Throwable) method that the nested class's static scan finds once. If the
 * scan finds none, the call does nothing, and any failure is rethrown unchecked.
 */
package app.exception;

import kotlin.jvm.internal.Intrinsics;

import java.lang.reflect.Method;

public class ExceptionSuppressor {
   public void addSuppressed(Throwable cause, Throwable exception) {
      try {
         Intrinsics.checkNotNullParameter(cause, "cause");
         Intrinsics.checkNotNullParameter(exception, "exception");
         Method method = AddSuppressedMethod.addSuppressedMethod;
         // Null when the scan found no match.
         if (method != null) {
            method.invoke(cause, exception);
         }
      } catch (Throwable thrown) {
         // An exception from addSuppressed itself arrives wrapped in InvocationTargetException and
         // is rethrown as that wrapper.
         throw sneakyRethrow(thrown);
      }
   }

   // Rethrows any throwable without having to declare it.
   private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
      // T is erased, so the cast checks nothing and the throwable leaves as is; the return type
      // lets callers write throw.
      throw (T) thrown;
   }

   public static final class AddSuppressedMethod {
      public static final Method addSuppressedMethod;

      static {
         Method[] methods = Throwable.class.getMethods();
         int index = 0;
         Intrinsics.checkNotNull(methods);
         int count = methods.length;

         Method method;
         while(true) {
            // Reset on each pass so that running past the end leaves null, while a match breaks
            // with the method kept.
            method = null;
            Object match = null;
            if (index >= count) {
               break;
            }

            method = methods[index];
            if (Intrinsics.areEqual(method.getName(), "addSuppressed")) {
               Class[] parameterTypes = method.getParameterTypes();
               Intrinsics.checkNotNullExpressionValue(parameterTypes, "getParameterTypes(...)");
               if (parameterTypes.length == 1) {
                  match = parameterTypes[0];
               }

               if (Intrinsics.areEqual(match, Throwable.class)) {
                  match = method;
                  break;
               }
            }

            ++index;
         }

         addSuppressedMethod = method;

         // getSuppressed is looked up as well, but the result is not kept.
         for (Method candidate : methods) {
            if (Intrinsics.areEqual(candidate.getName(), "getSuppressed")) {
               break;
            }
         }
      }
   }
}
