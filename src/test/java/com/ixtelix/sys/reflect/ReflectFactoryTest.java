/*
 * Checks the reflection bean: field names, creating objects by class name or class, filling
 * setters from a list of values, static and public checks, and method modifiers. It also checks
 * ReflectManager.setValueToField, which turns a given value into the field's type and sets static
 * or instance fields.
 */
package com.ixtelix.sys.reflect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixtelix.sys.reflect.impl.ReflectManager;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * reflectFactory of the Spring context, and ReflectManager.setValueToField
 */
public class ReflectFactoryTest {

	private static ReflectAwre reflect;

	/**
	 * The static fields have different types, String, Integer and Timestamp, so that each
	 * conversion of setValueToField is exercised.
	 */
	public static class Sample {
		static String label;
		static Integer count;
		static Timestamp stamp;
		private String name;
		private int size;

		private void hidden() {
		}
	}

	/** getInstanceByClazz(clazz, list) hands the values to the setters in the order of the fields */
	public static class Named {
		/**
		 * Package-private, so the test reads the values directly; age has a setter but no getter.
		 */
		String name;
		int age;

		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public void setAge(int age) {
			this.age = age;
		}
	}

	@BeforeClass
	public static void startContext() {
		reflect = (ReflectAwre) new ClassPathXmlApplicationContext("applicationContext.xml").getBean("reflectFactory");
	}

	@Test
	public void fieldNamesAndInstances() throws Exception {
		// Static and instance fields alike, returned as a set of names.
		assertEquals(new HashSet<String>(Arrays.asList("label", "count", "stamp", "name", "size")), reflect.getFieldsByClazz(Sample.class));
		// Takes a fully qualified class name.
		assertTrue(reflect.getInstanceByUrl(Sample.class.getName()) instanceof Sample);
		assertTrue(reflect.getInstanceByClazz(Sample.class) instanceof Sample);
		// Values go to setters in field order: "ann" to setName and 30 to setAge.
		Named named = reflect.getInstanceByClazz(Named.class, Arrays.<Object>asList("ann", 30));
		assertEquals("ann", named.name);
		assertEquals(30, named.age);
	}

	@Test
	public void classesThatCannotBeMadeOrFilledAreRefused() throws Exception {
		try {
			// An unknown name gives ClassNotFoundException; a blank name gives
			// IllegalArgumentException.
			reflect.getInstanceByUrl("com.ixtelix.sys.NoSuchClass");
			throw new AssertionError("unknown class");
		} catch (ClassNotFoundException e) {
			// refused
		}
		try {
			reflect.getInstanceByUrl(" ");
			throw new AssertionError("empty class name");
		} catch (IllegalArgumentException e) {
			// refused
		}
		try {
			// Integer has no constructor without arguments, so it is refused.
			reflect.getInstanceByClazz(Integer.class);
			throw new AssertionError("no constructor without arguments");
		} catch (IllegalArgumentException e) {
			// refused
		}
		try {
			// "thirty" cannot go into setAge(int), so the fill is refused.
			reflect.getInstanceByClazz(Named.class, Arrays.<Object>asList("ann", "thirty"));
			throw new AssertionError("a setter refuses its value");
		} catch (IllegalArgumentException e) {
			// refused
		}
	}

	@Test
	public void staticAndPublicChecksAndModifiers() throws Exception {
		assertTrue(reflect.checkFieldIsStatic(Sample.class.getDeclaredField("label")));
		assertFalse(reflect.checkFieldIsStatic(Sample.class.getDeclaredField("name")));
		Method valueOf = Integer.class.getMethod("valueOf", int.class);
		Method hidden = Sample.class.getDeclaredMethod("hidden");
		assertTrue(reflect.checkMethodIsStatic(valueOf));
		assertFalse(reflect.checkMethodIsStatic(hidden));
		assertTrue(reflect.checkMethodIsPublic(valueOf));
		assertFalse(reflect.checkMethodIsPublic(hidden));
		// The bits must equal exactly PUBLIC | STATIC, that is 1 | 8 = 9.
		assertEquals(Modifier.PUBLIC | Modifier.STATIC, reflect.getMethodModifiers(valueOf));
	}

	@Test
	public void setValueToFieldSetsStaticAndInstanceFields() throws Exception {
		// For a static field the first argument is the Class; the int 7 becomes "7" and "42"
		// becomes Integer 42.
		ReflectManager.setValueToField(Sample.class, Sample.class.getDeclaredField("label"), 7);
		ReflectManager.setValueToField(Sample.class, Sample.class.getDeclaredField("count"), "42");
		assertEquals("7", Sample.label);
		assertEquals(Integer.valueOf(42), Sample.count);
		// The text is read as milliseconds: 86400000 ms is one day after the epoch.
		ReflectManager.setValueToField(Sample.class, Sample.class.getDeclaredField("stamp"), "86400000");
		assertEquals(new Timestamp(86400000L), Sample.stamp);
		Sample sample = new Sample();
		// For an instance field the object itself is passed; "3" is stored in the private int.
		ReflectManager.setValueToField(sample, Sample.class.getDeclaredField("size"), "3");
		assertEquals(3, sample.size);
	}
}
