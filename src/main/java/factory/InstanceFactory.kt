/*
 * Each create call returns a new DefaultInstance as the Instance.
 */
package factory

import base.BaseFactory
import impl.DefaultInstance
import model.Instance

open class InstanceFactory : BaseFactory() {
    /**
     * final stops subclasses of this open class from replacing create.
     */
    final override fun create(): Instance = DefaultInstance()
}
