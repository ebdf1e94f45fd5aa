package com.ixtelix.sys.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;

/**
 * 描述：反射接口
 */
public interface ReflectAwre {

	/**
	 * 通过Class对象返回所有属性名称字符串
	 * @param clazz Class对象
	 * @return 返回所有属性名称字符串
	 * @throws IllegalArgumentException 当clazz为空时，就会抛出此异常
	 */
	Set<String> getFieldsByClazz(final Class<?> clazz);
	
	/**
	 * 通过反射安全的返回实例对象
	 * @param classUrl classUrl
	 * @return 返回具体的实例对象
	 * @throws ClassNotFoundException
	 * @throws IllegalArgumentException 当classUrl为空或无数据时，就会抛出此异常
	 */
	<T> T getInstanceByUrl(final String classUrl) throws ClassNotFoundException;
	
	/**
	 * 安全实例化目标class
	 * @param clazz
	 * @return 实例化对象
	 * @throws IllegalArgumentException 当clazz为空时，就会抛出此异常
	 */
 	<T> T getInstanceByClazz(final Class<?> clazz);
	/**
	 * 安全实例化目标class，list属性的值来源并凭自动出现异常
	 * @param list
	 * @return
	 * @throws IllegalArgumentException 当clazz为空时，就会抛出此异常
	 */
	<T> T getInstanceByClazz(final Class<?> clazz,final List<Object> list);
	/**
	 * 检测目标属性是否是静态属性
	 * @param field 目标属性对象
	 * @return 如果目标属性对象是静态属性，返回true
	 */
	boolean checkFieldIsStatic(final Field field);
	/**
	 * 检测目标方法是否是静态方法
	 * @param method 目标方法对象
	 * @return 如果目标方法对象是静态属性，返回true
	 */
	boolean checkMethodIsStatic(final Method method);
	/**
	 * 检测目标方法是否是公用方法
	 * @param method 目标方法对象
	 * @return 如果目标方法对象是公用的方法，返回true
	 */
	boolean checkMethodIsPublic(final Method method);
	/**
	 * 返回目标方法的目标属性值，例如public static final 等三的返回是25(1+8+16)
	 * @param method 目标方法对象
	 * @return 返回目标方法对象的属性在JVM中的属性值
	 */
	int getMethodModifiers(final Method method);
	
}//end interface
