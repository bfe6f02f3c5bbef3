/*
 * Resolves classes, constructors, declared fields and declared methods by name through reflection,
 * makes each member accessible, and builds read, write, invoke and create helpers on top of those
 * lookups. Every member lookup calls loadClass first, so a class loaded once is reused by all its
 * member lookups. Cache keys join the class name, member name and parameter type names with no
 * separator. Empty names throw IllegalArgumentException, and reflection exceptions propagate to
 * the caller.
 */
package app.config

import android.text.TextUtils
import java.lang.reflect.Constructor
import java.lang.reflect.Field
import java.lang.reflect.Method
import java.util.concurrent.ConcurrentHashMap

/**
 * Lookups for classes, fields, methods and constructors are cached by string key in maps that are
 * safe to read from any thread, and every cache miss is resolved under the one shared lock.
 */
object ReflectHelper {

    /**
     * All four caches share this lock. Member getters call loadClass while already holding it, and
     * JVM monitors are reentrant, so that nested entry does not block.
     */
    val lock = Any()

    val classCache = ConcurrentHashMap<String, Class<*>>()
    val fieldCache = ConcurrentHashMap<String, Field>()
    val methodCache = ConcurrentHashMap<String, Method>()
    val constructorCache = ConcurrentHashMap<String, Constructor<*>>()

    fun loadClass(className: String): Class<*> {
        if (TextUtils.isEmpty(className)) {
            throw IllegalArgumentException("class name is empty when get class, not allowed!")
        }

        // Double-checked lookup: cache first, then load under the lock
        return classCache[className] ?: synchronized(lock) {
            // The one-argument Class.forName also initializes the class. If it throws
            // ClassNotFoundException, nothing is cached, and the next call tries again.
            classCache[className] ?: Class.forName(className).also { classCache[className] = it }
        }
    }

    fun getConstructor(
        className: String,
        vararg parameterTypes: Class<*>
    ): Constructor<*>? {
        if (TextUtils.isEmpty(className)) {
            throw IllegalArgumentException("class name is empty when get constructor, not allowed!")
        }

        val sb = StringBuilder()
        for (clazz in parameterTypes) {
            sb.append(clazz.name)
        }
        // For example, className "a.B" with one String parameter gives the key
        // "a.Bjava.lang.String". With no parameter types the key is just the class name.
        val key = className + sb.toString()

        return constructorCache[key] ?: synchronized(lock) {
            constructorCache[key] ?: run {
                val clazz = loadClass(className)
                // Class.getConstructor finds public constructors only and throws
                // NoSuchMethodException when none matches.
                val constructor = clazz?.getConstructor(*parameterTypes)
                if (null != constructor) {
                    // Accessibility is set before caching, so every cached constructor is ready to
                    // use.
                    constructor.isAccessible = true
                    constructorCache[key] = constructor
                }
                constructor
            }
        }
    }

    fun getField(className: String, fieldName: String): Field? {
        if (TextUtils.isEmpty(className) || TextUtils.isEmpty(fieldName)) {
            throw IllegalArgumentException("class name or field name is empty when get field, not allowed!")
        }

        val key = className + fieldName

        return fieldCache[key] ?: synchronized(lock) {
            fieldCache[key] ?: run {
                val clazz = loadClass(className)
                // getDeclaredField sees fields of any visibility declared on this class itself,
                // but not inherited ones.
                val field = clazz?.getDeclaredField(fieldName)
                if (null != field) {
                    field.isAccessible = true
                    fieldCache[key] = field
                }
                field
            }
        }
    }

    fun getFieldValue(className: String, fieldName: String, instance: Any): Any? {
        return getField(className, fieldName)?.get(instance)
    }

    fun getMethod(
        className: String,
        methodName: String,
        vararg parameterTypes: Class<*>
    ): Method? {
        if (TextUtils.isEmpty(className) || TextUtils.isEmpty(methodName)) {
            throw IllegalArgumentException("class name or method name is empty when get method, not allowed!")
        }

        val sb = StringBuilder()
        for (clazz in parameterTypes) {
            sb.append(clazz.name)
        }
        val key = className + methodName + sb.toString()


        return methodCache[key] ?: synchronized(lock) {
            methodCache[key] ?: run {
                val clazz = loadClass(className)
                // Like fields, only methods declared on this class match, whatever their
                // visibility, and the parameter types must match exactly.
                val method = clazz?.getDeclaredMethod(methodName, *parameterTypes)
                if (null != method) {
                    method.isAccessible = true
                    methodCache[key] = method
                }
                method
            }
        }
    }

    fun createInstanceByName(className: String): Any? {
        // Class.newInstance calls the no-argument constructor, and any exception that constructor
        // throws propagates.
        return loadClass(className)?.newInstance()
    }

    fun <T> createInstance(clazz: Class<T>?): T? {
        return clazz?.newInstance()
    }

    fun createInstanceWithArgs(
        className: String, parameterTypes: Array<Class<*>>,
        args: Array<Any>
    ): Any? {
        // args must match parameterTypes in count and type, or Constructor.newInstance throws
        // IllegalArgumentException.
        return getConstructor(className, *parameterTypes)?.newInstance(*args)
    }

    fun getFieldValueOfClass(clazz: Class<*>, fieldName: String, instance: Any): Any? {
        // Only clazz.name is used, so the field is looked up again through loadClass and the
        // shared caches, not through the given Class object.
        return getFieldValue(clazz.name, fieldName, instance)
    }

    fun setFieldValueOfClass(clazz: Class<*>, fieldName: String, instance: Any, value: Any) {
        setFieldValue(clazz.name, fieldName, instance, value)
    }

    fun setFieldValue(
        className: String, fieldName: String, instance: Any,
        value: Any
    ) {
        // For a static field the instance is ignored. For a primitive field the value is unboxed.
        getField(className, fieldName)?.set(instance, value)
    }

    fun invokeMethod(
        className: String, methodName: String,
        parameterTypes: Array<Class<*>>, args: Array<Any>, instance: Any
    ): Any? {
        // For a static method the instance is ignored. An exception thrown inside the method
        // arrives wrapped in InvocationTargetException.
        return getMethod(className, methodName, *parameterTypes)?.invoke(instance, *args)
    }
}
