/*
 * Keeps the ApplicationContext in a static field once Spring calls setApplicationContext, so code
 * outside the container can then look up beans by name.
 */
package com.ixtelix.sys.spring;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 描述：spring容器工具，容器启动时保存ApplicationContext，供非spring管理的代码按名称获取bean
 */
@Component
public class SpringUtils implements ApplicationContextAware {

	private static ApplicationContext applicationContext;

	@Override
	public void setApplicationContext(ApplicationContext context) throws BeansException {
		applicationContext = context;
	}

	/**
	 * 通过bean名称获取当前容器中的bean
	 * @param name bean名称
	 * @return bean对象
	 */
	public static Object getServiceByName(String name) {
		// Until the container has set the context, the field is null and this call throws a
		// NullPointerException.
		return applicationContext.getBean(name);
	}

}//end class
