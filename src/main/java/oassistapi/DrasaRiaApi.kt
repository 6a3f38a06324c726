package oassistapi

import java.lang.reflect.Method

/** The assistant API as a service declares it. */
class DrasaRiaApi {
    /** A matched API: the class and method that serve it, and the arguments to dispatch with. */
    class ApiMatch(val target: Class<*>, val method: Method, val params: List<Any?>)
}
