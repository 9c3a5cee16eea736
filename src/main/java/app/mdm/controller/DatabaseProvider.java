/*
 * Supplies the database as a zero-argument Kotlin function, so MdmController's lazy field fetches
 * MdmDatabaseHolder's instance only on first use.
 */
package app.mdm.controller;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class DatabaseProvider extends Lambda implements Function0 {
   public static final DatabaseProvider instance = new DatabaseProvider();

   @Override
   public Object invoke() {
      return MdmDatabaseHolder.getDatabase();
   }

   public DatabaseProvider() {
      super(0);
   }
}
