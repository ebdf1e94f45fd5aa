/*
 * Reloads tasks that were serialized into a directory and hands them back to the daemon, with a
 * first pass at once and then one every two hours. Each regular file is deserialized; a
 * RunnableAwre goes to addRunnable and a CallableAwre goes to addCallable, and then the file is
 * deleted. Files that cannot be opened or read are deleted too. Interrupting the thread ends the
 * loop.
 */
package com.ixtelix.sys.SystemDaemonService.tasks;

import com.ixtelix.sys.SystemDaemonService.SystemDaemonAwre;
import com.ixtelix.sys.SystemDaemonService.awre.CallableAwre;
import com.ixtelix.sys.SystemDaemonService.awre.RunnableAwre;
import com.ixtelix.sys.SystemDaemonService.impl.SystemDaemonFactory;
import com.ixtelix.sys.SystemDaemonService.pojo.CallAbleResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *	序列化任务的处理
 *	对本地硬盘中的目录中的序列化对象进行实例化
 */
public class SerializedRunnableTask implements Runnable {
	private static final Log logger = LogFactory.getLog(SerializedRunnableTask.class);
	private String path;
	public SerializedRunnableTask(String path){
		this.path = path;
	}
	@Override
	public void run() {
		// trim().length()==0 already covers isEmpty, and a blank path stops the thread before any
		// scan.
		if (path==null||path.trim().length()==0||path.isEmpty()) {
			if (logger.isErrorEnabled()) {
				logger.error("path is null,the SerializedRunnableTask runnable have to stop it..");
			}
			return ;
		}
		while (!Thread.interrupted()) {
				File file = new File(path);
				// listFiles returns null when the path is not a readable directory. The array is a
				// snapshot, so files written during this pass, such as ones a low-memory
				// addRunnable writes again, wait for the next pass.
				File[] tasks = file.listFiles();
				if (tasks != null && tasks.length>0) {
					SystemDaemonAwre awre = new SystemDaemonFactory();
					for (File task : tasks) {
						if (task.isFile()) {
							Object taskObject = null;
							ObjectInputStream objectInputStream = null;
							try {
								objectInputStream = new ObjectInputStream(new FileInputStream(task));
							} catch (IOException e) {
								logger.error(e.toString());
								task.delete();
								continue;
							}
							try {
								taskObject = objectInputStream.readObject();
							} catch (ClassNotFoundException | IOException e) {
								logger.error(e.toString());
								try {
									objectInputStream.close();
								} catch (IOException e1) {
									logger.error(e1.toString());
								}
								task.delete();
								continue;
							}
							// An object implementing both interfaces is added both ways, and one
							// implementing neither is read and then deleted without being run.
							if (taskObject instanceof RunnableAwre) {
								RunnableAwre runnable = (RunnableAwre) taskObject;
								awre.addRunnable(runnable);
							}
							if(taskObject instanceof CallableAwre){
								CallableAwre<CallAbleResult> callableAwre = (CallableAwre<CallAbleResult>) taskObject;
								awre.addCallable(callableAwre);
							}
							try {
								objectInputStream.close();
							} catch (IOException e) {
								logger.error(e.toString());
								task.delete();
								continue;
							}
							task.delete();
						}
					}
				}
			try {
				TimeUnit.HOURS.sleep(2);
			} catch (InterruptedException e) {
				logger.error(e.toString());
				// Restoring the flag that sleep cleared lets the while condition see it, so the
				// thread exits.
				Thread.currentThread().interrupt();
			}
		}
	}

}
