package com.ixtelix.sys.reflect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixtelix.sys.reflect.impl.ReflectManager;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * reflectFactory of the Spring context, and ReflectManager.setValueToField
 */
public class ReflectFactoryTest {

	private static ReflectAwre reflect;

	public static class Sample {
		static String label;
		static Integer count;
		static Timestamp stamp;
		private String name;

		private void hidden() {
		}
	}

	/** one method only: getInstanceByClazz(clazz, list) calls each declared method with the next value */
	public static class Named {
		String name;

		public void setName(String name) {
			this.name = name;
		}
	}

	@BeforeClass
	public static void startContext() {
		reflect = (ReflectAwre) new ClassPathXmlApplicationContext("applicationContext.xml").getBean("reflectFactory");
	}

	@Test
	public void fieldNamesAndInstances() throws Exception {
		assertEquals(new HashSet<String>(Arrays.asList("label", "count", "stamp", "name")), reflect.getFieldsByClazz(Sample.class));
		assertTrue(reflect.getInstanceByUrl(Sample.class.getName()) instanceof Sample);
		assertTrue(reflect.getInstanceByClazz(Sample.class) instanceof Sample);
		Named named = reflect.getInstanceByClazz(Named.class, Collections.<Object>singletonList("ann"));
		assertEquals("ann", named.name);
	}

	@Test
	public void unknownOrEmptyClassNamesAreRefused() throws Exception {
		try {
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
		assertEquals(Modifier.PUBLIC | Modifier.STATIC, reflect.getMethodModifiers(valueOf));
	}

	@Test
	public void setValueToFieldSetsStaticStringAndIntegerFields() throws Exception {
		ReflectManager.setValueToField(Sample.class, Sample.class.getDeclaredField("label"), 7);
		ReflectManager.setValueToField(Sample.class, Sample.class.getDeclaredField("count"), "42");
		assertEquals("7", Sample.label);
		assertEquals(Integer.valueOf(42), Sample.count);
		ReflectManager.setValueToField(Sample.class, Sample.class.getDeclaredField("stamp"), "86400000");
		assertEquals(new Timestamp(86400000L), Sample.stamp);
	}
}
