create table if not exists app_info (
  app_rec_id bigint auto_increment primary key,
  app_id varchar(64),
  app_key varchar(64),
  app_name varchar(128),
  app_type varchar(64),
  status int,
  create_user_id bigint,
  create_time timestamp
);
create table if not exists app_version (
  app_version_id bigint auto_increment primary key,
  app_rec_id bigint,
  version_name varchar(64)
);
create table if not exists user_info (
  user_id bigint primary key,
  user_name varchar(64),
  user_mobile varchar(32)
);
create table if not exists timer_task (
  job_id bigint auto_increment primary key,
  job_name varchar(128),
  job_cron varchar(64),
  job_bean varchar(128),
  job_method varchar(128),
  job_server_url varchar(256),
  job_param varchar(1024)
);
