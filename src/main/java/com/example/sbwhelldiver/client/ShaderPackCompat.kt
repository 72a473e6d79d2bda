/*
 * Asks a loaded shader pack mod (Iris, or Oculus with the same API) whether it is rendering its
 * shadow pass, so effects and first-person parts can stay out of the shadow map. The API is
 * looked up once by reflection; without such a mod there is never a shadow pass.
 */
package com.example.sbwhelldiver.client

import java.lang.reflect.Method

object ShaderPackCompat {
    // The IrisApi instance and its isRenderingShadowPass method, or null when the API is absent.
    private val api: Pair<Any, Method>? by lazy {
        try {
            val type = Class.forName("net.irisshaders.iris.api.v0.IrisApi")
            type.getMethod("getInstance").invoke(null) to type.getMethod("isRenderingShadowPass")
        } catch (e: ReflectiveOperationException) {
            null
        } catch (e: LinkageError) {
            null
        }
    }

    /** True while the shader pack draws its shadow pass. */
    fun shadowPass(): Boolean = api?.let { (instance, method) -> method.invoke(instance) as Boolean } ?: false
}
