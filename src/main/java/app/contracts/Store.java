/*
 * Tagged one-argument Kotlin function contract with a lookup and a Session opener.
 */
package app.contracts;

import kotlin.jvm.functions.Function1;

public interface Store extends Tagged, Function1 {

    public interface Session extends Holder, Function1 {
    }

    Object get(Object obj);

    Session openSession();
}
