package choreographer

import b8.n0_2
import b8.t1_2

/**
 * Because the class is sealed, subclasses must be in this package and module.
 */
sealed class CoroutineScopeBase : t1_2(), n0_2
