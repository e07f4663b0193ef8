-- 新库的初始数据：用户、参数、单据类型、若干指标单据及明细

insert into sys_usermanage (user_id, user_code, user_name) values ('U001', '001', '张会计');
insert into sys_usermanage (user_id, user_code, user_name) values ('U002', '002', '李处长');

insert into sys_para (para_name, para_value) values ('budget_unit', '0');
insert into sys_para (para_name, para_value) values ('budget_is_mod', '1');
insert into sys_para (para_name, para_value) values ('budget_hold_num', '10');

insert into sys_billtype (billtype_code, billtype_name, table_name) values ('111', '财政待分指标追加单', 'BUDGET_VOUCHER_BILL');
insert into sys_billtype (billtype_code, billtype_name, table_name) values ('112', '财政待分指标追减单', 'BUDGET_VOUCHER_BILL');
insert into sys_billtype (billtype_code, billtype_name, table_name) values ('113', '财政待分指标调剂单', 'BUDGET_VOUCHER_BILL');
insert into sys_billtype (billtype_code, billtype_name, table_name) values ('121', '处室指标追加单', 'BUDGET_VOUCHER_BILL');
insert into sys_billtype (billtype_code, billtype_name, table_name) values ('122', '处室待分指标追减单', 'BUDGET_VOUCHER_BILL');
insert into sys_billtype (billtype_code, billtype_name, table_name) values ('123', '处室待分指标调剂单', 'BUDGET_VOUCHER_BILL');
insert into sys_billtype (billtype_code, billtype_name, table_name) values ('131', '单位指标追加单', 'BUDGET_VOUCHER_BILL');
insert into sys_billtype (billtype_code, billtype_name, table_name) values ('132', '单位可执行指标追减单', 'BUDGET_VOUCHER_BILL');
insert into sys_billtype (billtype_code, billtype_name, table_name) values ('133', '单位可执行指标调剂单', 'BUDGET_VOUCHER_BILL');
insert into sys_billtype (billtype_code, billtype_name, table_name) values ('161', '财政待分指标', 'BUDGET_VOUCHER');
insert into sys_billtype (billtype_code, billtype_name, table_name) values ('171', '处室待分指标', 'BUDGET_VOUCHER');
insert into sys_billtype (billtype_code, billtype_name, table_name) values ('181', '单位可执行指标', 'BUDGET_VOUCHER');

-- 模块101（财政待分指标）的30张追加单：1-22未送审，23-25待审核，26-27已审核，28-29已生效，30已作废
insert into budget_voucher_bill (b_voubill_id, set_year, b_voubill_no, billtype_code, bill_type, module_id, file_name,
    file_title, file_date, create_date, create_user, latest_op_date, latest_op_user, bill_status, total_money, remark)
select 'B' || lpad(x, 3, '0'), '2026', '111-2026-' || lpad(x, 4, '0'), '111', '161', '101', '财预［2026］' || x || '号',
    '关于下达2026年第' || x || '批预算指标的通知', '2026-03-' || lpad(mod(x, 28) + 1, 2, '0'), '2026-03-01 09:00:00', 'U001',
    '2026-03-01 09:00:00', 'U001', case when x = 30 then '0' else '1' end, x * 10000, '第' || x || '批指标'
  from system_range(1, 30);

insert into budget_voucher (b_vou_id, b_voubill_id, set_year, billtype_code, module_id, wf_node, is_valid, is_end,
    budget_money, check_money, en_id, en_code, en_name, bs_id, bs_code, bs_name, mb_id, mb_code, mb_name, bis_id, bis_name,
    create_date, create_user)
select 'V' || lpad(x, 3, '0') || '-' || n, 'B' || lpad(x, 3, '0'), '2026', '161', '101',
    case when x <= 22 then '001' when x <= 25 then '002' when x <= 27 then '003' when x <= 29 then '004' else '103' end,
    case when x = 30 then '0' else '1' end, case when x in (28, 29) then '1' else '0' end,
    x * case when n = 1 then 6000 else 4000 end, case when x between 26 and 29 then x * case when n = 1 then 6000 else 4000 end else 0 end,
    'EN00' || n, '00' || n, case when n = 1 then '市教育局' else '市卫生局' end,
    'BS00' || n, '20' || n, case when n = 1 then '教育支出' else '卫生健康支出' end,
    'MB001', '001', '预算处', '办公经费', '办公经费', '2026-03-01 09:00:00', 'U001'
  from system_range(1, 30), (select x n from system_range(1, 2));

insert into budget_wf_log (log_id, b_vou_id, b_voubill_id, module_id, action_type, operation_name, from_node, to_node,
    result_money, user_id, user_name, op_date)
select 'L' || b_vou_id, b_vou_id, b_voubill_id, module_id, 'input', '录入', null, '001', budget_money, 'U001', '张会计',
    create_date
  from budget_voucher;
