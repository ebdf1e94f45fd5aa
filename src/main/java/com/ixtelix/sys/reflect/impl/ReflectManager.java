/*
 * Static reflection helpers that read declared field names, create instances through the
 * no-argument constructor, and fill objects either field by field or through setter methods.
 * getInstanceByUrl and both getInstanceByClazz variants use checkClass to reject a null class, and
 * they log instantiation failures and rethrow them as IllegalArgumentException. The list-based
 * getInstanceByClazz builds on the single-argument one, then passes list values to setters in
 * field declaration order. setValueToField converts a value from its string form to the field's
 * type and writes it.
 */
package com.ixtelix.sys.reflect.impl;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigInteger;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 描述：反射类
 */
public final class ReflectManager {
	
	private static final Logger logger = LoggerFactory.getLogger(ReflectManager.class);

	/**
	 * 通过class对象获得所有的字段，仅充当获取字段之用
	 * @param clazz class对象
	 * @return 返回所有字段set,未null则证明无任何字段
	 * @throws IllegalArgumentException @see{@link #checkClass(Class)}
	 */
	protected static Set<String> getFieldsByClazz(final Class<?> clazz){
		// Only fields declared on this class itself are read, not inherited ones; a class with no
		// declared fields yields null, not an empty set.
		checkClass(clazz);
		//获得本类中的所有属性成员包括private、default、protect、public
		Field[] fields = clazz.getDeclaredFields();
		Set<String> set = null;
		if(fields.length > 0){
			set = new HashSet<String>();
			for(Field field : fields){
				set.add(field.getName());
			}
			return set;
		}
		return set;
	}
	
	/**
	 * 通过反射安全的返回实例对象，只能用于无参数构造器的实体
	 * @param classUrl classUrl
	 * @return 返回具体的实例对象
	 * @throws ClassNotFoundException
	 * @throws IllegalArgumentException 当classUrl为空或无数据时，或无法用无参数构造器实例化时，就会抛出此异常
	 */
	@SuppressWarnings("unchecked")
	protected static <T> T getInstanceByUrl(final String classUrl) throws ClassNotFoundException{
		// A name made only of spaces is rejected here with IllegalArgumentException and never
		// reaches Class.forName.
		if(classUrl == null || classUrl.trim().length() == 0 || classUrl.isEmpty()){
			throw new IllegalArgumentException("classUrl is null,check it .");
		}
		Class<?> clazz = Class.forName(classUrl);
		checkClass(clazz);
		Object instance = null;
		try {
			// Class.newInstance needs a no-argument constructor the caller may access; an abstract
			// class, an interface or a missing constructor raises InstantiationException.
			instance = clazz.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
			logger.error(e.toString());
			throw new IllegalArgumentException(e);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			logger.error(e.toString());
			throw new IllegalArgumentException(e);
		}
		return (T) instance;
	}
	
	/**
	 * 安全实例化目标class，只能用于无参数构造器的实体
	 * @param clazz
	 * @return 实例化对象
	 * @throws IllegalArgumentException @see{@link #checkClass(Class)}，无法用无参数构造器实例化时也会抛出
	 */
	@SuppressWarnings("unchecked")
	protected static <T> T getInstanceByClazz(final Class<?> clazz){
		checkClass(clazz);
		Object instance = null;
		try {
			instance = clazz.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
			logger.error(e.toString());
			throw new IllegalArgumentException(e);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			logger.error(e.toString());
			throw new IllegalArgumentException(e);
		}
		return (T) instance;
	}
	
	/**
	 * 检测查看目标class是否为空
	 * @param clazz 目标class
	 */
	private static void checkClass(final Class<?> clazz){
		if(clazz == null){
			throw new IllegalArgumentException("Class is null,check it .");
		}
	}
	
	/**
	 * 为目标属性赋值，指定字段设定的时候赋予指定类型
	 * @param target 目标对象（静态字段时可传其Class）    value 用于赋值给target字段的原材料
	 * @param field 目标字段（基本类型按其包装类赋值）
	 */
	public static void setValueToField(final Object target,final Field field,final Object value) throws IllegalArgumentException,IllegalAccessException{
		if(target == null){
			throw new NullPointerException("target is null");
		}
		if(field == null){
			throw new NullPointerException("Field is null");
		}
		if(value == null){
			throw new NullPointerException("value is null");
		}
		boolean oldAccess = field.isAccessible();
		// Primitive field types map to their wrappers, so an int field takes the Integer branch
		// below; other types pass through unchanged.
		Class<?> fieldType = ClassUtils.primitiveToWrapper(field.getType());
		if(!oldAccess){
			field.setAccessible(true);
		}
		// Each type check is a separate if rather than else-if, and at most one of them matches a
		// given field type; a field of any other type, such as Object or List, is left unset
		// without error. Numbers are parsed from value.toString(), so the value "12" written to an
		// int field stores 12, while "abc" throws NumberFormatException.
		if(String.class.isAssignableFrom(fieldType)){
			//如果目标class是String类或String子类
			field.set(target, value.toString());
		}
		if(Integer.class.isAssignableFrom(fieldType)){
			//如果目标class是Integer类或Integer子类
			field.set(target, Integer.valueOf(value.toString()));
		}
		if(Short.class.isAssignableFrom(fieldType)){
			//如果目标class是Short类或Short子类
			field.set(target, Short.valueOf(value.toString()));
		}
		if(Byte.class.isAssignableFrom(fieldType)){
			//如果目标class是Byte类或Byte子类
			field.set(target, Byte.valueOf(value.toString()));
		}
		if(Character.class.isAssignableFrom(fieldType)){
			//如果目标class是Character类或Character子类
			char[] c = value.toString().toCharArray();
			// The string form must be exactly one character: "A" stores 'A', while "" or "AB"
			// throws.
			if(c.length!=1)
				throw new IllegalArgumentException(new StringBuilder("the value is not Character,can not converter to char ,value==").append(value).toString());
			field.set(target, c[0]);
			
		}
		if(Long.class.isAssignableFrom(fieldType)){
			//如果目标class是Long类或Long子类
			field.set(target, Long.valueOf(value.toString()));
		}
		// Date-typed fields take the value as epoch milliseconds, so "0" becomes the epoch
		// instant; the exact equals check keeps the java.sql subclasses out of this branch and in
		// their own branches below.
		if(Date.class.equals(fieldType)){
			//如果目标class是Date类或Date子类
			field.set(target, new Date(Long.valueOf(value.toString())));
		}
		if(java.sql.Date.class.isAssignableFrom(fieldType)){
			//如果目标class是java.sql.Date类或java.sql.Date子类
			field.set(target, new java.sql.Date(Long.valueOf(value.toString())));
		}
		if(Timestamp.class.isAssignableFrom(fieldType)){
			//如果目标class是Timestamp类或Timestamp子类
			field.set(target, new Timestamp(Long.valueOf(value.toString())));
		}
		if(Float.class.isAssignableFrom(fieldType)){
			//如果目标class是Float类或Float子类
			field.set(target, Float.valueOf(value.toString()));
		}
		if(Double.class.isAssignableFrom(fieldType)){
			//如果目标class是Double类或Double子类
			field.set(target, Double.valueOf(value.toString()));
		}
		if(Time.class.isAssignableFrom(fieldType)){
			//如果目标class是Time类或Time子类
			field.set(target, new Time(Long.valueOf(value.toString())));
		}
		if(BigInteger.class.isAssignableFrom(fieldType)){
			//如果目标class是BigInteger类或BigInteger子类
			field.set(target, new BigInteger(value.toString()));
		}
		// Boolean.valueOf yields true only for "true" in any letter case; any other text stores
		// false.
		if(Boolean.class.isAssignableFrom(fieldType)){
			//如果目标class是Boolean类或Boolean子类
			field.set(target, Boolean.valueOf(value.toString()));
		}
		field.setAccessible(oldAccess);
	}
	
	/**
	 * 安全实例化目标class，list属性的值来源并凭自动出现异常
	 * list中的值按字段声明顺序依次传给单参数的set方法，其余方法不调用
	 * @param list
	 * @return
	 */
	@SuppressWarnings("unchecked")
	protected static <T> T getInstanceByClazz(final Class<?> clazz,final List<Object> list){
		checkClass(clazz);
		//暴力获得实例
		final Object object = getInstanceByClazz(clazz);
		//让所有的方法暴力可见,不过还是要做一下判断，做一下开关
		//获得本类中的所有方法
		Method[] methods = clazz.getDeclaredMethods();
		// Field names are lowercased so that setName matches the field name once the set prefix is
		// stripped and the rest lowercased.
		final List<String> fieldNames = new ArrayList<String>();
		for(Field field : clazz.getDeclaredFields()){
			fieldNames.add(field.getName().toLowerCase());
		}
		//按字段声明顺序排列set方法
		Arrays.sort(methods, new Comparator<Method>() {
			@Override
			public int compare(Method m1, Method m2) {
				return fieldNames.indexOf(StringUtils.removeStart(m1.getName(), "set").toLowerCase())
						- fieldNames.indexOf(StringUtils.removeStart(m2.getName(), "set").toLowerCase());
			}
		});
		int argIndex = 0;
		for(final Method method : methods){
			// Only single-parameter methods whose names start with set take list values, one each,
			// until the list runs out; in the example above list[0] goes to setId and list[1] to
			// setName. A setter with no matching field sorts first and so takes the earliest
			// values.
			if(!method.getName().startsWith("set") || method.getParameterTypes().length != 1 || argIndex >= list.size()){
				continue;
			}
			// The counter is copied into a final local so that the anonymous PrivilegedAction
			// below can capture it.
			final int index = argIndex;
			//方法所在类不是public且方法不可访问时，设置为可访问
			if(!Modifier.isPublic(method.getDeclaringClass().getModifiers()) && !method.isAccessible()){
				if(System.getSecurityManager() != null){
					AccessController.doPrivileged(new PrivilegedAction<Object>() {
						@Override
						public Object run() {
							method.setAccessible(true);
							return null;
						}
					});
				}else{
					method.setAccessible(true);
				}
			}
			// Every invocation failure, including a value of the wrong type or an exception thrown
			// by the setter, is logged and rethrown as IllegalArgumentException.
			if(System.getSecurityManager() != null ){
				//如果系统存在安全管理器例如applet安全管理，但是又要访问该方法
				AccessController.doPrivileged(new PrivilegedAction<Object>() {
					@Override
					public Object run() {
						try {
							method.invoke(object, list.get(index));
						} catch (IllegalAccessException e) {
							e.printStackTrace();
							logger.error(e.toString());
							throw new IllegalArgumentException(e);
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
							logger.error(e.toString());
							throw new IllegalArgumentException(e);
						} catch (InvocationTargetException e) {
							e.printStackTrace();
							logger.error(e.toString());
							throw new IllegalArgumentException(e);
						}
						return null;
					}
				});
			}else{
				//调取method invoke object即可
				try {
					method.invoke(object, list.get(index));
				} catch (IllegalAccessException e) {
					e.printStackTrace();
					logger.error(e.toString());
					throw new IllegalArgumentException(e);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					logger.error(e.toString());
					throw new IllegalArgumentException(e);
				} catch (InvocationTargetException e) {
					e.printStackTrace();
					logger.error(e.toString());
					throw new IllegalArgumentException(e);
				}
			}
			argIndex++;
		}
		return (T) object;
	}
	
}//end class
