-- statements slower than one second, recorded by SqlCommandRunnable
CREATE TABLE IF NOT EXISTS t_sys_sql (
	runsql TEXT NOT NULL,
	parameters TEXT,
	sqlruntime BIGINT,
	createtime DATETIME,
	client VARCHAR(50)
) DEFAULT CHARSET=utf8mb4;
