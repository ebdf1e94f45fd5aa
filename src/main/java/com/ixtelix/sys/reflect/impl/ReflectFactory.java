/*
 * A Spring bean named reflectFactory that exposes reflection helpers through the ReflectAwre
 * interface. Field listing and instance creation are handed to static methods of ReflectManager,
 * so the bean keeps no state of its own. The modifier checks read getModifiers directly and test
 * the bits with java.lang.reflect.Modifier.
 */
package com.ixtelix.sys.reflect.impl;

import com.ixtelix.sys.reflect.ReflectAwre;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Set;

import org.springframework.stereotype.Service;

/**
 * 描述：反射工厂实现类
 */
@Service("reflectFactory")
public class ReflectFactory implements ReflectAwre {

	/* (non-Javadoc)
	 * @see com.ixtelix.sys.reflect.ReflectAwre#getFieldsByClazz(java.lang.Class)
	 */
	@Override
	public Set<String> getFieldsByClazz(Class<?> clazz) {
		return ReflectManager.getFieldsByClazz(clazz);
	}

	/* (non-Javadoc)
	 * @see com.ixtelix.sys.reflect.ReflectAwre#getInstanceByUrl(java.lang.String)
	 */
	@Override
	public <T> T getInstanceByUrl(String classUrl) throws ClassNotFoundException {
		// The declared ClassNotFoundException is not caught here, so any that ReflectManager
		// throws reaches the caller unchanged.
		return ReflectManager.getInstanceByUrl(classUrl);
	}

	/* (non-Javadoc)
	 * @see com.ixtelix.sys.reflect.ReflectAwre#getInstanceByClazz(java.lang.Class)
	 */
	@Override
	public <T> T getInstanceByClazz(Class<?> clazz) {
		return ReflectManager.getInstanceByClazz(clazz);
	}

	/* (non-Javadoc)
	 * @see com.ixtelix.sys.reflect.ReflectAwre#getInstanceByClazz(java.lang.Class, java.util.List)
	 */
	@Override
	public <T> T getInstanceByClazz(Class<?> clazz, List<Object> list) {
		return ReflectManager.getInstanceByClazz(clazz, list);
	}

	/* (non-Javadoc)
	 * @see com.ixtelix.sys.reflect.ReflectAwre#checkFieldIsStatic(java.lang.reflect.Field)
	 */
	@Override
	public boolean checkFieldIsStatic(Field field) {
		// Tests only the static bit of the field's modifier flags, so a field that is both static
		// and final also returns true.
		return Modifier.isStatic(field.getModifiers());
	}

	/* (non-Javadoc)
	 * @see com.ixtelix.sys.reflect.ReflectAwre#checkMethodIsStatic(java.lang.reflect.Method)
	 */
	@Override
	public boolean checkMethodIsStatic(Method method) {
		return Modifier.isStatic(method.getModifiers());
	}

	/* (non-Javadoc)
	 * @see com.ixtelix.sys.reflect.ReflectAwre#checkMethodIsPublic(java.lang.reflect.Method)
	 */
	@Override
	public boolean checkMethodIsPublic(Method method) {
		// True only for public methods; protected, package-private and private methods all return
		// false.
		return Modifier.isPublic(method.getModifiers());
	}

	/* (non-Javadoc)
	 * @see com.ixtelix.sys.reflect.ReflectAwre#getMethodModifiers(java.lang.reflect.Method)
	 */
	@Override
	public int getMethodModifiers(Method method) {
		// Returns the raw modifier bit set for callers to decode with Modifier; for example, a
		// value of 9 is public (1) plus static (8).
		return method.getModifiers();
	}

}//end class
