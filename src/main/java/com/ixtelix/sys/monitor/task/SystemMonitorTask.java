/*
 * Runs as an endless background job that every eight hours gathers disk, thread and cache details
 * into a SystemInfo. It formats them, with OS, CPU and Java facts, into a tab-indented plain-text
 * report and emails that report to each address under the email key of monitor.properties. The
 * subject's server name and the recipients come from properties loaded once when the class loads,
 * while the mail server settings are constants. The loop ends only when the running thread is
 * interrupted.
 */
package com.ixtelix.sys.monitor.task;

import com.ixtelix.sys.SystemDaemonService.awre.RunnableAwre;
import com.ixtelix.sys.email.EMailAwre;
import com.ixtelix.sys.email.impl.EMailFactory;
import com.ixtelix.sys.email.pojo.MailInfo;
import com.ixtelix.sys.monitor.SystemMonitor;
import com.ixtelix.sys.monitor.disk.impl.SystemDiskMonitorFactory;
import com.ixtelix.sys.monitor.pojo.SystemInfo;
import com.ixtelix.sys.monitor.thread.impl.SystemThreadMonitorFactory;
import com.ixtelix.sys.newcache.CacheAware;
import com.ixtelix.sys.newcache.impl.CacheFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 
 * 描述：系统监控定时执行的Task，用来发送监控信息到指定的Email
 */
public class SystemMonitorTask implements RunnableAwre{

	private static final long serialVersionUID = 1L;
	private static final Logger logger = LoggerFactory.getLogger(SystemMonitorTask.class);
	//邮件监控
	private static final String SERVERHOST = "smtp.qq.com";
	private static final String SERVERPORT = "25";
	private static final String USERNAME =  "monitor@mail.example";
	private static final String PASSWORD = "YOUR_PASSWORD";	
	private static final String TAB = "\t";
	
	private static Properties properties = new Properties();
	
	static {
		// Runs once per class load; an IOException is only logged, so the task still runs with
		// whatever properties were read.
		try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("monitor.properties")) {
			properties.load(in);
		} catch (IOException e) {
			logger.error(e.getMessage());
		}
	}
	@Override
	public void run() {
		// The sleep comes first, so the first report goes out eight hours after start;
		// Thread.interrupted() clears the flag it checks, which is why the catch below sets it
		// again before continuing to this test.
		while(!Thread.interrupted()){
			try {
				TimeUnit.HOURS.sleep(8);
			} catch (InterruptedException e) {
				logger.error(e.getMessage());
				//恢复中断标志，使循环条件能够结束任务
				Thread.currentThread().interrupt();
				continue;
			}
			// A fresh mailer, MailInfo and SystemInfo are built on every cycle, so nothing carries
			// over between reports.
			EMailAwre eMailAwre =  new EMailFactory();
			MailInfo info = new MailInfo();
			info.setMailServerHost(SERVERHOST);
			info.setMailServerPort(SERVERPORT);
			info.setValidate(true);
			info.setUserName(USERNAME);
			info.setPassword(PASSWORD);//您的邮箱密码
			//内容定制
			String subject  = (properties.getProperty("servername") == null ? " 系统监控报告" : properties.getProperty("servername") + " 监控报告");
			info.setSubject(subject);
			SystemInfo<?> systemInfo = new SystemInfo<Object>();
			//获取磁盘信息
			SystemMonitor diskMonitor = new SystemDiskMonitorFactory();
			diskMonitor.getSystemInfo(systemInfo);
			//获取线程信息
			SystemMonitor threadMonitor = new SystemThreadMonitorFactory();
			threadMonitor.getSystemInfo(systemInfo);
			
			//缓存信息
			CacheAware aware = new CacheFactory();
			systemInfo.setCacheKeySet(aware.keySet());
			//设置发送日志
			StringBuilder  msg = new StringBuilder(systemInfo.toString().length());
			msg.append(TAB).append(TAB).append(subject).append("\n\n");
			//设置服务器名称
			msg.append(TAB).append("服务器名 ").append(System.getProperty("os.name")).append("\n");
			//服务器cpu核数
			msg.append(TAB).append("服务器CPU核数 ").append(Runtime.getRuntime().availableProcessors()).append("\n");
			//服务器版本
			msg.append(TAB).append("服务器版本 ").append(System.getProperty("os.version")).append("\n");	
			//java版本
			msg.append(TAB).append("java版本").append(System.getProperty("java.version")).append("\n\n");
			/*--------------------磁盘信息----------------------*/
			msg.append(TAB).append("--------------磁盘信息开始-----------------\n\n");
			// Total space arrives in bytes and integer division by 1024 three times truncates to
			// whole gigabytes, e.g. 536870912000 bytes gives 500 and 1.5 GB gives 1.
			msg.append(TAB).append("服务器磁盘总共空间=").append(systemInfo.getSystemTotalDiskSpace() / 1024 / 1024 / 1024 ).append("GB\n");
			msg.append(TAB).append("服务器磁盘可用空间=").append(systemInfo.getSystemFreeDiskSpace()).append("k\n");
			msg.append(TAB).append("服务器磁盘已用空间=").append(systemInfo.getSystemUseDiskSpace()).append("k\n");
			msg.append(TAB).append("--------------磁盘信息结束-----------------\n\n");
			
			/*--------------------内存信息----------------------*/
			msg.append(TAB).append("--------------内存信息开始-----------------\n\n");
			msg.append(TAB).append("服务器内存总共空间=").append(systemInfo.getSystemTotalMemory()).append("k\n");
			msg.append(TAB).append("服务器内存可用空间=").append(systemInfo.getSystemFreeMemory()).append("k\n");
			msg.append(TAB).append("服务器内存已用空间=").append(systemInfo.getSystemUseMemory()).append("k\n");
			msg.append(TAB).append("\n--------------内存信息结束-----------------\n\n");
			
			/*--------------------线程信息----------------------*/
			msg.append(TAB).append("--------------线程信息开始-----------------\n\n");
			// Each thread's state, liveness and interrupt flag are read now, while the report is
			// built, not when the snapshot was taken.
			Thread[] threads = systemInfo.getThreads();
			msg.append(TAB).append("开启的总线程数=").append(threads.length).append("个\n");
			for(Thread t : threads){
				msg.append(TAB).append(TAB).append("ID=").append(t.getId()).append(",name=").append(t.getName())
													.append(",state=").append(t.getState().name())
													.append(",priority=").append(t.getPriority())
													.append(",daemon=").append(t.isDaemon())
													.append(",alive=").append(t.isAlive())
													.append(",interrupted=").append(t.isInterrupted())
													.append("\n");
			}
			msg.append(TAB).append("\n--------------线程信息结束-----------------\n\n");
			
			/*--------------------缓存信息----------------------*/
			msg.append(TAB).append("--------------缓存信息开始-----------------\n\n");
			Set<?> sets = systemInfo.getCacheKeySet();
			// An empty key set produces one placeholder line instead of a list.
			if(!sets.isEmpty()){
				for(Object o : sets){
					msg.append(TAB).append(TAB).append("缓存key=").append(o).append("\n");
				}
			} else {
				msg.append(TAB).append(TAB).append("无缓存信息，是否就意为者没有人使用系统呢?????").append("\n");
			}
			msg.append(TAB).append("\n--------------缓存信息结束-----------------\n\n");
			
			info.setContent(msg.toString());
			String emails = properties.getProperty("email");
			// Recipients are comma-separated and trimmed; the same MailInfo is reused, with only
			// its to-address overwritten before each send, so every address gets an identical
			// message.
			if(!"".equals(emails) && emails != null){
				String [] emailsArray = emails.split(",");
				for(String email : emailsArray){
					info.setToAddress(email.trim());
					// A failed send is not retried and is only visible at debug level; the loop
					// moves on to the next address.
					boolean flag = eMailAwre.sendTextEmail(info);
					if(flag){
						if(logger.isDebugEnabled()){
							logger.debug("邮件发送成功=" + info.toString());
						}
					} else {
						if(logger.isDebugEnabled()){
							logger.debug("邮件发送失败=" + info.toString());
						}
					}
				}
			}
		}
	}

}
