-- The tasks table of the web task service (web.RDBDataStore). Columns are read by position in
-- this order. status: 0 pending, 1 active, 2 completed, 3 error (see web.Task).
create table if not exists tasks (
	id int not null auto_increment primary key,
	taskKey varchar(32) not null,
	submitTime datetime,
	ip varchar(45),
	status int not null
);
