/*
 * Bean for one timer_task row, mapped by column name. Tests store the job's parameters as JSON
 * text in jobParam. They expect jobCronFormat to hold a readable label followed by the cron in
 * parentheses for known crons, or the bare cron otherwise.
 */
package com.ai.ipu.server.model.responsebean;

public class TimerTask {
	private Long jobId;
	private String jobName;
	private String jobCron;
	private String jobCronFormat;
	private String jobBean;
	private String jobMethod;
	private String jobServerUrl;
	private String jobParam;

	public Long getJobId() { return jobId; }
	public void setJobId(Long jobId) { this.jobId = jobId; }

	public String getJobName() { return jobName; }
	public void setJobName(String jobName) { this.jobName = jobName; }

	public String getJobCron() { return jobCron; }
	public void setJobCron(String jobCron) { this.jobCron = jobCron; }

	public String getJobCronFormat() { return jobCronFormat; }
	public void setJobCronFormat(String jobCronFormat) { this.jobCronFormat = jobCronFormat; }

	public String getJobBean() { return jobBean; }
	public void setJobBean(String jobBean) { this.jobBean = jobBean; }

	public String getJobMethod() { return jobMethod; }
	public void setJobMethod(String jobMethod) { this.jobMethod = jobMethod; }

	public String getJobServerUrl() { return jobServerUrl; }
	public void setJobServerUrl(String jobServerUrl) { this.jobServerUrl = jobServerUrl; }

	public String getJobParam() { return jobParam; }
	public void setJobParam(String jobParam) { this.jobParam = jobParam; }
}
