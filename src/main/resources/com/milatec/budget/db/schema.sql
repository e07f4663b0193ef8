-- 预算管理数据库结构（H2，Oracle兼容模式）

-- 用户；mb_id为其所在处室
create table sys_usermanage (
  user_id varchar2(38) primary key,
  user_code varchar2(42) not null unique,
  user_name varchar2(60) not null,
  mb_id varchar2(40)
);

-- 要素（EN预算单位、BS功能科目、MB业务处室、BIS摘要）及其值
create table sys_element (
  ele_code varchar2(20) primary key,
  ele_name varchar2(60) not null,
  ele_source varchar2(60)
);
create table ele_value (
  chr_id varchar2(40) primary key,
  ele_code varchar2(20) not null,
  chr_code varchar2(40) not null,
  chr_name varchar2(100) not null,
  parent_id varchar2(40),
  is_leaf number(1) default 1,
  set_year varchar2(4)
);

-- 单据类型
create table sys_billtype (
  billtype_code varchar2(10) primary key,
  billtype_name varchar2(60) not null,
  table_name varchar2(60) not null
);

-- 系统参数：budget_unit 默认金额单位（0元 1拾元 2佰元 3仟元 4万元），budget_is_mod 审核时可否修改审核金额（0否），
-- budget_hold_num 自定义字段个数
create table sys_para (
  para_name varchar2(60) primary key,
  para_value varchar2(200)
);

-- 指标单据
create table budget_voucher_bill (
  b_voubill_id varchar2(40) primary key,
  set_year varchar2(4) not null,
  rg_code varchar2(10) default '000000',
  b_voubill_no varchar2(40) not null,
  billtype_code varchar2(10) not null,
  bill_type varchar2(10),
  module_id varchar2(40),
  file_id varchar2(40),
  file_code varchar2(60),
  file_name varchar2(200),
  file_title varchar2(400),
  file_date varchar2(10),
  create_date varchar2(19),
  create_user varchar2(38),
  latest_op_date varchar2(19),
  latest_op_user varchar2(38),
  print_date varchar2(19),
  print_user varchar2(38),
  bill_status varchar2(1) default '1' not null,
  print_status varchar2(1) default '0',
  input_type varchar2(1) default '0',
  import_type varchar2(1) default '0',
  total_money number(18,2) default 0,
  total_checkmoney number(18,2) default 0,
  remark varchar2(400)
);

-- 指标明细；module_id、wf_node 为明细所在的工作流模块与环节（环节即模块状态编码）；
-- 修改时留下的副本budget_adjust为015，src_vou_id为被修改的明细
create table budget_voucher (
  b_vou_id varchar2(40) primary key,
  b_voubill_id varchar2(40) not null,
  set_year varchar2(4) not null,
  rg_code varchar2(10) default '000000',
  billtype_code varchar2(10) not null,
  module_id varchar2(40),
  wf_node varchar2(10),
  is_valid varchar2(1) default '1' not null,
  is_end varchar2(1) default '0' not null,
  budget_adjust varchar2(3) default '001' not null,
  adjust_way varchar2(2) default '1',
  budget_money number(18,2) default 0,
  check_money number(18,2) default 0,
  fromctrlid varchar2(40),
  toctrlid varchar2(40),
  en_id varchar2(40), en_code varchar2(40), en_name varchar2(100),
  bs_id varchar2(40), bs_code varchar2(40), bs_name varchar2(100),
  mb_id varchar2(40), mb_code varchar2(40), mb_name varchar2(100),
  bis_id varchar2(100), bis_name varchar2(100),
  hode1 varchar2(200), hode2 varchar2(200), hode3 varchar2(200), hode4 varchar2(200), hode5 varchar2(200),
  hode6 varchar2(200), hode7 varchar2(200), hode8 varchar2(200), hode9 varchar2(200), hode10 varchar2(200),
  create_date varchar2(19),
  create_user varchar2(38),
  src_vou_id varchar2(40)
);
create index budget_voucher_bill_idx on budget_voucher (b_voubill_id);

-- 工作流动作：某模块的某动作类型把明细从一个环节移到另一个环节
create table budget_wf_action (
  module_id varchar2(40) not null,
  action_type varchar2(40) not null,
  from_node varchar2(10) not null,
  to_node varchar2(10) not null,
  primary key (module_id, action_type, from_node)
);

-- 工作流日志：每次移动一条
create table budget_wf_log (
  log_id varchar2(40) primary key,
  b_vou_id varchar2(40) not null,
  b_voubill_id varchar2(40),
  module_id varchar2(40),
  action_type varchar2(40),
  operation_name varchar2(60),
  from_node varchar2(10),
  to_node varchar2(10),
  operation_remark varchar2(400),
  result_money number(18,2),
  user_id varchar2(38),
  user_name varchar2(60),
  op_date varchar2(19)
);
create index budget_wf_log_vou_idx on budget_wf_log (b_vou_id);

-- 单据编号：每种单据类型每年的最大序号
create table budget_billno (
  billtype_code varchar2(10) not null,
  set_year varchar2(4) not null,
  max_no number(10) not null,
  primary key (billtype_code, set_year)
);

-- 文号前缀（属于某处室）
create table budget_file_no_pre (
  chr_id varchar2(40) primary key,
  chr_code varchar2(40),
  chr_name varchar2(60) not null,
  mb_id varchar2(40)
);

-- 文号：chr_name为“前缀［年度］序号号”，file_pre为前缀的chr_id
create table budget_fileno (
  chr_id varchar2(40) primary key,
  chr_code varchar2(40),
  chr_name varchar2(200) not null,
  parent_id varchar2(40),
  is_leaf number(1) default 1,
  file_pre varchar2(40),
  file_year varchar2(4),
  file_num varchar2(20),
  title varchar2(400),
  file_date varchar2(10),
  memo varchar2(400),
  mb_id varchar2(40),
  en_id varchar2(40),
  set_year varchar2(4),
  create_user varchar2(38),
  create_date varchar2(19)
);

-- 原件（附件），按文号保存
create table budget_ob (
  ob_id varchar2(40) primary key,
  file_id varchar2(40) not null,
  ob_name varchar2(200) not null,
  ob_type varchar2(20),
  ob blob
);
create index budget_ob_file_idx on budget_ob (file_id);

-- 指标控制记录（可用指标）：明细生效时生成（明细的toctrlid即其sum_id），从它分配、追减、冻结；
-- sum_type_code 101财政待分（161级）、111处室待分（171级）、121单位可执行（181级），module_id为该级指标的模块；
-- 可用金额 = avi_money - use_money（已分配）- minus_money（已追减）- freezed_money（已冻结）
create table budget_sum_type (
  sum_type_code varchar2(10) primary key,
  sum_type_name varchar2(60) not null,
  billtype_code varchar2(10) not null,
  module_id varchar2(40)
);
create table budget_gl_balance (
  sum_id varchar2(40) primary key,
  set_year varchar2(4) not null,
  sum_type_code varchar2(10) not null,
  billtype_code varchar2(10) not null,
  ccid varchar2(40),
  b_vou_id varchar2(40),
  fromctrlid varchar2(40),
  module_id varchar2(40),
  file_id varchar2(40), file_name varchar2(200),
  en_id varchar2(40), en_code varchar2(40), en_name varchar2(100),
  bs_id varchar2(40), bs_code varchar2(40), bs_name varchar2(100),
  mb_id varchar2(40), mb_code varchar2(40), mb_name varchar2(100),
  mk_code varchar2(40),
  bis_id varchar2(100), bis_name varchar2(100),
  avi_money number(18,2) default 0 not null,
  use_money number(18,2) default 0 not null,
  minus_money number(18,2) default 0 not null,
  freezed_money number(18,2) default 0 not null,
  create_date varchar2(19)
);

-- 自定义字段及其适用的单据类型
create table budget_field (
  chr_id varchar2(40) primary key,
  chr_name varchar2(60) not null,
  chr_code varchar2(10),
  user_id varchar2(38),
  width number(5) default 100,
  set_year varchar2(4)
);
create table budget_field_billtype (
  id varchar2(40) primary key,
  chr_id varchar2(40) not null,
  billtype_code varchar2(10) not null
);

create view vw_budget_voucher_bill as
select b.*, t.billtype_name, u1.user_name create_user_name, u2.user_name latest_op_user_name
  from budget_voucher_bill b
  left join sys_billtype t on t.billtype_code = b.billtype_code
  left join sys_usermanage u1 on u1.user_id = b.create_user
  left join sys_usermanage u2 on u2.user_id = b.latest_op_user;

create view vw_budget_voucher as
select v.*, b.b_voubill_no, b.billtype_code budgettype_code, t.billtype_name, b.bill_type,
       b.file_title, b.file_name, b.file_id, b.file_code, b.file_date,
       b.create_date bill_create_date, b.create_user bill_create_user,
       b.latest_op_date bill_lasest_op_date, b.latest_op_user bill_latest_op_user,
       u1.user_name create_user_name, u2.user_name latest_op_user_name,
       b.print_date, b.print_user, b.bill_status, b.print_status, b.input_type, b.import_type,
       b.total_money, b.total_checkmoney, b.remark
  from budget_voucher v
  join budget_voucher_bill b on b.b_voubill_id = v.b_voubill_id
  left join sys_billtype t on t.billtype_code = b.billtype_code
  left join sys_usermanage u1 on u1.user_id = b.create_user
  left join sys_usermanage u2 on u2.user_id = b.latest_op_user;

create view vw_budget_gl_balance as
select g.*, g.sum_id toctrlid, t.sum_type_name, g.avi_money budget_money, g.minus_money minus_budget_money,
       g.use_money planned_money, 0 plan_money,
       g.avi_money - g.use_money - g.minus_money - g.freezed_money canuse_money
  from budget_gl_balance g
  join budget_sum_type t on t.sum_type_code = g.sum_type_code;

-- issue 6: 指标分配与授权、调整类型对应工作流

-- 要素的来源表（sys_element.ele_source）
create view ele_en as select * from ele_value where ele_code = 'EN';
create view ele_bs as select * from ele_value where ele_code = 'BS';
create view ele_mb as select * from ele_value where ele_code = 'MB';
create view ele_bis as select * from ele_value where ele_code = 'BIS';

-- 各级次（161/171/181）的会计科目结构（COA）所含要素
create table sys_coa_detail (
  coa_id varchar2(10) not null,
  ele_code varchar2(20) not null,
  coa_detail_id varchar2(40) primary key,
  ord number(3)
);

-- 用户的模块权限
create table sys_user_module (
  user_id varchar2(38) not null,
  module_id varchar2(40) not null,
  primary key (user_id, module_id)
);

-- 处室指标授权给用户：budget_money授权金额，used_money已用于单位追加单
create table budget_grant (
  grant_id varchar2(40) primary key,
  sum_id varchar2(40) not null,
  user_id varchar2(38) not null,
  user_code varchar2(42),
  user_name varchar2(60),
  budget_money number(18,2) default 0 not null,
  used_money number(18,2) default 0 not null,
  set_year varchar2(4),
  create_date varchar2(19)
);

-- 工作流（即指标管理模块）及调整类型对应的工作流：status 0相同 1不同 2任意
create table budget_workflow (
  chr_code varchar2(40) primary key,
  chr_name varchar2(60) not null
);
create table budget_adjust_wf (
  adjust_type varchar2(10) not null,
  bill_type varchar2(10),
  char_id varchar2(40) not null,
  char_name varchar2(60),
  status varchar2(1),
  out_code varchar2(40),
  in_code varchar2(40),
  primary key (adjust_type, char_id)
);
-- issue 9: file numbers
-- Oracle的to_number（文号查询按文序号的范围）
create alias if not exists to_number for 'java.lang.Double.parseDouble';
-- issue 10: budget interface (original rows of an outside system, code mapping, translated rows)
-- 接口原始数据（外部系统的编码），暂存；row_no为界面上的顺序
create table budget_interface_ori_temp (
  ori_id varchar2(40) primary key,
  row_no number(10),
  en_id varchar2(100),
  bs_id varchar2(100),
  bis_id varchar2(100),
  budget_money number(18,2)
);

-- 内外部编码对照：inner_element为明细中的要素列（如en_id），out_code对照为inner_id
create table budget_interface_contrast (
  ct_id varchar2(40) primary key,
  inner_elename varchar2(60) not null,
  inner_element varchar2(40) not null,
  out_sys varchar2(60) not null,
  inner_sys varchar2(60) not null,
  out_code varchar2(60),
  out_name varchar2(100),
  inner_id varchar2(40),
  inner_code varchar2(40),
  inner_name varchar2(100)
);

-- 转换后的接口数据；b_voubill_id为由其生成的指标单据，未生成时为空
create table budget_interface_ele_temp (
  temp_id varchar2(40) primary key,
  b_voubill_id varchar2(40),
  row_no number(10),
  en_id varchar2(100),
  bs_id varchar2(100),
  bis_id varchar2(100),
  budget_money number(18,2),
  create_date varchar2(19)
);
-- issue 8: freezing budgets and special edits
-- 冻结日志：每次冻结或解冻一条；fromctrlid为被冻结的控制记录（sum_id），flag 0冻结 1解冻，
-- result_money为本次冻结（解冻）的金额，freezed_money为操作后控制记录的冻结金额
create table budget_freeze_log (
  log_id varchar2(40) primary key,
  fromctrlid varchar2(40) not null,
  set_year varchar2(4),
  flag varchar2(1) not null,
  result_money number(18,2) not null,
  freezed_money number(18,2),
  operation_remark varchar2(400),
  user_id varchar2(38),
  user_name varchar2(60),
  op_date varchar2(19)
);
create index budget_freeze_log_ctrl_idx on budget_freeze_log (fromctrlid);

create view vw_budget_freeze_log as
select l.*, case when l.flag = '0' then '冻结' else '解冻' end operation_name
  from budget_freeze_log l;

-- 特殊修改的历史：对象（单据；明细或控制记录）每次被特殊修改后记下其新版本（edit_type 修改），第一次修改时先记下
-- 原来的版本（原始）；删除时记下删除前的版本（删除）。obj_id为单据ID、明细ID或控制记录ID，his_no为先后顺序
create sequence budget_special_his_seq;
create table budget_special_bill_his (
  his_id varchar2(40) primary key,
  his_no number(12) not null,
  obj_id varchar2(40) not null,
  b_voubill_no varchar2(40),
  billtype_name varchar2(60),
  file_name varchar2(200),
  file_title varchar2(400),
  file_date varchar2(10),
  total_money number(18,2),
  remark varchar2(400),
  edit_type varchar2(10),
  edit_user_name varchar2(60),
  edit_date varchar2(19)
);
create index budget_special_bill_his_idx on budget_special_bill_his (obj_id);
create table budget_special_detail_his (
  his_id varchar2(40) primary key,
  his_no number(12) not null,
  obj_id varchar2(40) not null,
  b_voubill_no varchar2(40),
  obj_type varchar2(60),
  en_name varchar2(100),
  bs_name varchar2(100),
  mb_name varchar2(100),
  bis_name varchar2(100),
  budget_money number(18,2),
  use_money number(18,2),
  minus_money number(18,2),
  freezed_money number(18,2),
  edit_type varchar2(10),
  edit_user_name varchar2(60),
  edit_date varchar2(19)
);
create index budget_special_detail_his_idx on budget_special_detail_his (obj_id);

-- issue 7 (control numbers): 年初控制数单据及明细，列同指标单据及明细；明细的module_id、wf_node为其工作流模块与环节
create table budget_control_bill (
  b_voubill_id varchar2(40) primary key,
  set_year varchar2(4) not null,
  rg_code varchar2(10) default '000000',
  b_voubill_no varchar2(40) not null,
  billtype_code varchar2(10) not null,
  bill_type varchar2(10),
  module_id varchar2(40),
  file_id varchar2(40),
  file_code varchar2(60),
  file_name varchar2(200),
  file_title varchar2(400),
  file_date varchar2(10),
  create_date varchar2(19),
  create_user varchar2(38),
  latest_op_date varchar2(19),
  latest_op_user varchar2(38),
  print_date varchar2(19),
  print_user varchar2(38),
  bill_status varchar2(1) default '1' not null,
  print_status varchar2(1) default '0',
  input_type varchar2(1) default '0',
  import_type varchar2(1) default '0',
  total_money number(18,2) default 0,
  total_checkmoney number(18,2) default 0,
  remark varchar2(400)
);
create table budget_control (
  b_vou_id varchar2(40) primary key,
  b_voubill_id varchar2(40) not null,
  set_year varchar2(4) not null,
  rg_code varchar2(10) default '000000',
  billtype_code varchar2(10) not null,
  module_id varchar2(40),
  wf_node varchar2(10),
  is_valid varchar2(1) default '1' not null,
  is_end varchar2(1) default '0' not null,
  budget_adjust varchar2(3) default '001' not null,
  adjust_way varchar2(2) default '1',
  budget_money number(18,2) default 0,
  check_money number(18,2) default 0,
  fromctrlid varchar2(40),
  toctrlid varchar2(40),
  en_id varchar2(40), en_code varchar2(40), en_name varchar2(100),
  bs_id varchar2(40), bs_code varchar2(40), bs_name varchar2(100),
  mb_id varchar2(40), mb_code varchar2(40), mb_name varchar2(100),
  bis_id varchar2(100), bis_name varchar2(100),
  hode1 varchar2(200), hode2 varchar2(200), hode3 varchar2(200), hode4 varchar2(200), hode5 varchar2(200),
  hode6 varchar2(200), hode7 varchar2(200), hode8 varchar2(200), hode9 varchar2(200), hode10 varchar2(200),
  create_date varchar2(19),
  create_user varchar2(38),
  src_vou_id varchar2(40)
);
create index budget_control_bill_idx on budget_control (b_voubill_id);

create view vw_budget_control_bill as
select b.*, t.billtype_name, u1.user_name create_user_name, u2.user_name latest_op_user_name
  from budget_control_bill b
  left join sys_billtype t on t.billtype_code = b.billtype_code
  left join sys_usermanage u1 on u1.user_id = b.create_user
  left join sys_usermanage u2 on u2.user_id = b.latest_op_user;

create view vw_budget_control as
select v.*, b.b_voubill_no, b.billtype_code budgettype_code, t.billtype_name, b.bill_type,
       b.file_title, b.file_name, b.file_id, b.file_code, b.file_date,
       b.create_date bill_create_date, b.create_user bill_create_user,
       b.latest_op_date bill_lasest_op_date, b.latest_op_user bill_latest_op_user,
       u1.user_name create_user_name, u2.user_name latest_op_user_name,
       b.print_date, b.print_user, b.bill_status, b.print_status, b.input_type, b.import_type,
       b.total_money, b.total_checkmoney, b.remark
  from budget_control v
  join budget_control_bill b on b.b_voubill_id = v.b_voubill_id
  left join sys_billtype t on t.billtype_code = b.billtype_code
  left join sys_usermanage u1 on u1.user_id = b.create_user
  left join sys_usermanage u2 on u2.user_id = b.latest_op_user;
