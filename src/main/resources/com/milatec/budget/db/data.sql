-- 新库的初始数据：用户、参数、单据类型、若干指标单据及明细

insert into sys_usermanage (user_id, user_code, user_name, mb_id) values ('U001', '001', '张会计', 'MB001');
insert into sys_usermanage (user_id, user_code, user_name, mb_id) values ('U002', '002', '李处长', 'MB002');

insert into sys_element (ele_code, ele_name, ele_source) values ('EN', '预算单位', 'ELE_EN');
insert into sys_element (ele_code, ele_name, ele_source) values ('BS', '功能科目', 'ELE_BS');
insert into sys_element (ele_code, ele_name, ele_source) values ('MB', '业务处室', 'ELE_MB');
insert into sys_element (ele_code, ele_name, ele_source) values ('BIS', '摘要', 'ELE_BIS');
insert into ele_value (chr_id, ele_code, chr_code, chr_name, parent_id, is_leaf) values ('EN000', 'EN', '0', '市直单位', null, 0);
insert into ele_value (chr_id, ele_code, chr_code, chr_name, parent_id, is_leaf) values ('EN001', 'EN', '001', '市教育局', 'EN000', 1);
insert into ele_value (chr_id, ele_code, chr_code, chr_name, parent_id, is_leaf) values ('EN002', 'EN', '002', '市卫生局', 'EN000', 1);
insert into ele_value (chr_id, ele_code, chr_code, chr_name, parent_id, is_leaf) values ('EN003', 'EN', '003', '市财政局', 'EN000', 1);
insert into ele_value (chr_id, ele_code, chr_code, chr_name, parent_id, is_leaf) values ('BS201', 'BS', '201', '教育支出', null, 1);
insert into ele_value (chr_id, ele_code, chr_code, chr_name, parent_id, is_leaf) values ('BS202', 'BS', '202', '卫生健康支出', null, 1);
insert into ele_value (chr_id, ele_code, chr_code, chr_name, parent_id, is_leaf) values ('BS203', 'BS', '203', '一般公共服务支出', null, 1);
insert into ele_value (chr_id, ele_code, chr_code, chr_name, parent_id, is_leaf) values ('MB001', 'MB', '001', '预算处', null, 1);
insert into ele_value (chr_id, ele_code, chr_code, chr_name, parent_id, is_leaf) values ('MB002', 'MB', '002', '教科文处', null, 1);
insert into ele_value (chr_id, ele_code, chr_code, chr_name, parent_id, is_leaf) values ('BIS01', 'BIS', '01', '办公经费', null, 1);
insert into ele_value (chr_id, ele_code, chr_code, chr_name, parent_id, is_leaf) values ('BIS02', 'BIS', '02', '专项经费', null, 1);

insert into budget_file_no_pre (chr_id, chr_code, chr_name, mb_id) values ('FP01', '01', '财预', 'MB001');
insert into budget_file_no_pre (chr_id, chr_code, chr_name, mb_id) values ('FP02', '02', '财教', 'MB002');
insert into budget_billno (billtype_code, set_year, max_no) values ('111', '2026', 30);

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

insert into budget_sum_type (sum_type_code, sum_type_name, billtype_code, module_id) values ('101', '财政待分指标', '161', '101');
insert into budget_sum_type (sum_type_code, sum_type_name, billtype_code, module_id) values ('111', '处室待分指标', '171', '102');
insert into budget_sum_type (sum_type_code, sum_type_name, billtype_code, module_id) values ('121', '单位可执行指标', '181', '103');

-- 模块101（财政待分指标）的30张追加单：1-22未送审，23-25待审核，26-27已审核，28-29已生效，30已作废
insert into budget_fileno (chr_id, chr_code, chr_name, file_pre, file_year, file_num, title, file_date, memo, mb_id,
    set_year, create_user, create_date)
select 'F' || lpad(x, 3, '0'), lpad(x, 3, '0'), '财预［2026］' || x || '号', 'FP01', '2026', x,
    '关于下达2026年第' || x || '批预算指标的通知', '2026-03-' || lpad(mod(x, 28) + 1, 2, '0'), '第' || x || '批指标', 'MB001',
    '2026', 'U001', '2026-03-01 09:00:00'
  from system_range(1, 30);

insert into budget_voucher_bill (b_voubill_id, set_year, b_voubill_no, billtype_code, bill_type, module_id, file_id, file_name,
    file_title, file_date, create_date, create_user, latest_op_date, latest_op_user, bill_status, total_money,
    total_checkmoney, remark)
select 'B' || lpad(x, 3, '0'), '2026', '111-2026-' || lpad(x, 4, '0'), '111', '161', '101', 'F' || lpad(x, 3, '0'),
    '财预［2026］' || x || '号',
    '关于下达2026年第' || x || '批预算指标的通知', '2026-03-' || lpad(mod(x, 28) + 1, 2, '0'), '2026-03-01 09:00:00', 'U001',
    '2026-03-01 09:00:00', 'U001', case when x = 30 then '0' else '1' end, x * 10000,
    case when x between 26 and 29 then x * 10000 else 0 end, '第' || x || '批指标'
  from system_range(1, 30);

insert into budget_voucher (b_vou_id, b_voubill_id, set_year, billtype_code, module_id, wf_node, is_valid, is_end,
    budget_money, check_money, en_id, en_code, en_name, bs_id, bs_code, bs_name, mb_id, mb_code, mb_name, bis_id, bis_name,
    create_date, create_user)
select 'V' || lpad(x, 3, '0') || '-' || n, 'B' || lpad(x, 3, '0'), '2026', '161', '101',
    case when x <= 22 then '001' when x <= 25 then '002' when x <= 27 then '003' when x <= 29 then '004' else '103' end,
    case when x = 30 then '0' else '1' end, case when x in (28, 29) then '1' else '0' end,
    x * case when n = 1 then 6000 else 4000 end, case when x between 26 and 29 then x * case when n = 1 then 6000 else 4000 end else 0 end,
    'EN00' || n, '00' || n, case when n = 1 then '市教育局' else '市卫生局' end,
    'BS20' || n, '20' || n, case when n = 1 then '教育支出' else '卫生健康支出' end,
    'MB001', '001', '预算处', '办公经费', '办公经费', '2026-03-01 09:00:00', 'U001'
  from system_range(1, 30), (select x n from system_range(1, 2));

-- 已生效的明细（28、29号单据）的控制记录
insert into budget_gl_balance (sum_id, set_year, sum_type_code, billtype_code, ccid, b_vou_id, module_id, file_id, file_name,
    en_id, en_code, en_name, bs_id, bs_code, bs_name, mb_id, mb_code, mb_name, bis_id, bis_name, avi_money, create_date)
select 'S' || substr(v.b_vou_id, 2), v.set_year, '101', v.billtype_code, 'S' || substr(v.b_vou_id, 2), v.b_vou_id, v.module_id,
    b.file_id, b.file_name, v.en_id, v.en_code, v.en_name, v.bs_id, v.bs_code, v.bs_name, v.mb_id, v.mb_code, v.mb_name,
    v.bis_id, v.bis_name, v.check_money, '2026-03-01 09:00:00'
  from budget_voucher v join budget_voucher_bill b on b.b_voubill_id = v.b_voubill_id
 where v.is_end = '1';
update budget_voucher set toctrlid = 'S' || substr(b_vou_id, 2) where is_end = '1';

insert into budget_wf_log (log_id, b_vou_id, b_voubill_id, module_id, action_type, operation_name, from_node, to_node,
    result_money, user_id, user_name, op_date)
select 'L' || b_vou_id, b_vou_id, b_voubill_id, module_id, 'input', '录入', null, '001', budget_money, 'U001', '张会计',
    create_date
  from budget_voucher;

-- 指标管理模块（101财政待分、102处室待分、103单位可执行）的工作流动作：
-- 送审 001→002，审核 002→003，退回 002→001，取消审核 003→002，生效 003→004，取消生效 004→003，删除 001→103，作废 003/004→103
insert into budget_wf_action (module_id, action_type, from_node, to_node)
select m.x, a.action_type, a.from_node, a.to_node
  from system_range(101, 103) m,
       (select 'send' action_type, '001' from_node, '002' to_node union all
        select 'check', '002', '003' union all
        select 'refuse', '002', '001' union all
        select 'checkcancel', '003', '002' union all
        select 'insure', '003', '004' union all
        select 'insurecancel', '004', '003' union all
        select 'delete', '001', '103' union all
        select 'cancel', '003', '103' union all
        select 'cancel', '004', '103') a;

-- issue 6: 指标分配与授权、调整类型对应工作流
insert into ele_value (chr_id, ele_code, chr_code, chr_name, parent_id, is_leaf) values ('EN900', 'EN', '9', '区县单位', null, 0);
insert into ele_value (chr_id, ele_code, chr_code, chr_name, parent_id, is_leaf) values ('EN901', 'EN', '901', '区教育局', 'EN900', 1);

insert into sys_para (para_name, para_value) values ('cs_copycolumn', 'bs,bis');
insert into sys_para (para_name, para_value) values ('csop_copy', '0');
insert into sys_para (para_name, para_value) values ('dw_copycolumn', 'en,bs,bis');
insert into sys_para (para_name, para_value) values ('dwop_copy', '1');

insert into sys_coa_detail (coa_id, ele_code, coa_detail_id, ord) values ('161', 'BS', '161BS', 1);
insert into sys_coa_detail (coa_id, ele_code, coa_detail_id, ord) values ('161', 'BIS', '161BIS', 2);
insert into sys_coa_detail (coa_id, ele_code, coa_detail_id, ord) values ('171', 'EN', '171EN', 1);
insert into sys_coa_detail (coa_id, ele_code, coa_detail_id, ord) values ('171', 'BS', '171BS', 2);
insert into sys_coa_detail (coa_id, ele_code, coa_detail_id, ord) values ('171', 'BIS', '171BIS', 3);
insert into sys_coa_detail (coa_id, ele_code, coa_detail_id, ord) values ('181', 'EN', '181EN', 1);
insert into sys_coa_detail (coa_id, ele_code, coa_detail_id, ord) values ('181', 'BS', '181BS', 2);
insert into sys_coa_detail (coa_id, ele_code, coa_detail_id, ord) values ('181', 'MB', '181MB', 3);
insert into sys_coa_detail (coa_id, ele_code, coa_detail_id, ord) values ('181', 'BIS', '181BIS', 4);

insert into sys_user_module (user_id, module_id) values ('U001', '103');
insert into sys_user_module (user_id, module_id) values ('U002', '103');

insert into budget_workflow (chr_code, chr_name) values ('101', '财政待分指标流程');
insert into budget_workflow (chr_code, chr_name) values ('102', '处室待分指标流程');
insert into budget_workflow (chr_code, chr_name) values ('103', '单位可执行指标流程');

-- 已生效的财政待分指标B031（1,000,000），其中300,000分配给市直单位（处室分配单B101，已生效，控制记录S101-1），
-- S101-1中100,000授权给张会计
insert into budget_fileno (chr_id, chr_code, chr_name, file_pre, file_year, file_num, title, file_date, memo, mb_id,
    set_year, create_user, create_date)
values ('F031', '031', '财预［2026］31号', 'FP01', '2026', '31', '关于下达2026年教育专项指标的通知', '2026-04-01', '教育专项',
    'MB001', '2026', 'U001', '2026-04-01 09:00:00');
insert into budget_voucher_bill (b_voubill_id, set_year, b_voubill_no, billtype_code, bill_type, module_id, file_id, file_name,
    file_title, file_date, create_date, create_user, latest_op_date, latest_op_user, total_money, total_checkmoney, remark)
values ('B031', '2026', '111-2026-0031', '111', '161', '101', 'F031', '财预［2026］31号', '关于下达2026年教育专项指标的通知',
    '2026-04-01', '2026-04-01 09:00:00', 'U001', '2026-04-01 09:00:00', 'U001', 1000000, 1000000, '教育专项');
insert into budget_voucher (b_vou_id, b_voubill_id, set_year, billtype_code, module_id, wf_node, is_end, budget_money,
    check_money, toctrlid, en_id, en_code, en_name, bs_id, bs_code, bs_name, bis_id, bis_name, create_date, create_user)
values ('V031-1', 'B031', '2026', '161', '101', '004', '1', 1000000, 1000000, 'S031-1', 'EN000', '0', '市直单位', 'BS201',
    '201', '教育支出', '专项经费', '专项经费', '2026-04-01 09:00:00', 'U001');
insert into budget_gl_balance (sum_id, set_year, sum_type_code, billtype_code, ccid, b_vou_id, module_id, file_id, file_name,
    en_id, en_code, en_name, bs_id, bs_code, bs_name, bis_id, bis_name, avi_money, use_money, create_date)
values ('S031-1', '2026', '101', '161', 'S031-1', 'V031-1', '101', 'F031', '财预［2026］31号', 'EN000', '0', '市直单位', 'BS201',
    '201', '教育支出', '专项经费', '专项经费', 1000000, 300000, '2026-04-01 09:00:00');
update budget_billno set max_no = 31 where billtype_code = '111';

insert into budget_voucher_bill (b_voubill_id, set_year, b_voubill_no, billtype_code, bill_type, module_id, input_type, file_id,
    file_name, file_title, file_date, create_date, create_user, latest_op_date, latest_op_user, total_money, total_checkmoney,
    remark)
values ('B101', '2026', '121-2026-0001', '121', '171', '102', '1', 'F031', '财预［2026］31号', '关于下达2026年教育专项指标的通知',
    '2026-04-01', '2026-04-02 09:00:00', 'U001', '2026-04-02 09:00:00', 'U001', 300000, 300000, '分配市直单位');
insert into budget_voucher (b_vou_id, b_voubill_id, set_year, billtype_code, module_id, wf_node, is_end, budget_money,
    check_money, fromctrlid, toctrlid, en_id, en_code, en_name, bs_id, bs_code, bs_name, bis_id, bis_name, create_date,
    create_user)
values ('V101-1', 'B101', '2026', '171', '102', '004', '1', 300000, 300000, 'S031-1', 'S101-1', 'EN000', '0', '市直单位',
    'BS201', '201', '教育支出', '专项经费', '专项经费', '2026-04-02 09:00:00', 'U001');
insert into budget_gl_balance (sum_id, set_year, sum_type_code, billtype_code, ccid, b_vou_id, fromctrlid, module_id, file_id,
    file_name, en_id, en_code, en_name, bs_id, bs_code, bs_name, bis_id, bis_name, avi_money, use_money, create_date)
values ('S101-1', '2026', '111', '171', 'S101-1', 'V101-1', 'S031-1', '102', 'F031', '财预［2026］31号', 'EN000', '0', '市直单位',
    'BS201', '201', '教育支出', '专项经费', '专项经费', 300000, 100000, '2026-04-02 09:00:00');
insert into budget_billno (billtype_code, set_year, max_no) values ('121', '2026', 1);
insert into budget_grant (grant_id, sum_id, user_id, user_code, user_name, budget_money, used_money, set_year, create_date)
values ('G001', 'S101-1', 'U001', '001', '张会计', 100000, 0, '2026', '2026-04-03 09:00:00');
insert into budget_wf_log (log_id, b_vou_id, b_voubill_id, module_id, action_type, operation_name, from_node, to_node,
    result_money, user_id, user_name, op_date)
select 'L' || b_vou_id, b_vou_id, b_voubill_id, module_id, 'input', '录入', null, '001', budget_money, 'U001', '张会计',
    create_date
  from budget_voucher where b_voubill_id in ('B031', 'B101');

-- issue 7: 指标调整（追减单、调剂单）
-- 调剂的调整类型：科目间（功能科目不同，摘要相同）和其他，调出、调入都在本级的模块
insert into budget_adjust_wf (adjust_type, bill_type, char_id, char_name, status, out_code, in_code)
select a.adjust_type, a.bill_type, c.char_id, c.char_name, case when a.adjust_type like '%1' and c.char_id = 'bs_id' then '1'
       when a.adjust_type like '%1' then '0' else '2' end, a.module_id, a.module_id
  from (select '000001' adjust_type, '161' bill_type, '101' module_id union all select '000003', '161', '101' union all
        select '001001', '171', '102' union all select '001003', '171', '102' union all
        select '002001', '181', '103' union all select '002003', '181', '103') a,
       (select 'bs_id' char_id, '功能科目' char_name union all select 'bis_id', '摘要') c;
-- issue 9: file numbers
-- 教科文处的三个文号，未被指标使用
insert into budget_fileno (chr_id, chr_code, chr_name, file_pre, file_year, file_num, title, file_date, memo, mb_id,
    set_year, create_user, create_date)
select 'F' || (x + 900), '' || (x + 900), '财教［2025］' || x || '号', 'FP02', '2025', x,
    '关于2025年教育专项资金的第' || x || '号通知', case when x = 1 then '2025-11-05' else '2025-12-1' || x end,
    '教育专项第' || x || '号', 'MB002', '2025', 'U002', '2025-11-01 09:00:00'
  from system_range(1, 3);
-- issue 10: budget interface: the codes of the outside system 部门预算编审系统 (01) for units and subjects, a few
-- original rows; the interface bills enter the indicator workflow (module 101)
insert into budget_interface_contrast (ct_id, inner_elename, inner_element, out_sys, inner_sys, out_code, out_name, inner_id,
    inner_code, inner_name) values ('CT01', '预算单位', 'en_id', '01', '01', 'A101', '教育局', 'EN001', '001', '市教育局');
insert into budget_interface_contrast (ct_id, inner_elename, inner_element, out_sys, inner_sys, out_code, out_name, inner_id,
    inner_code, inner_name) values ('CT02', '预算单位', 'en_id', '01', '01', 'A102', '卫生局', 'EN002', '002', '市卫生局');
insert into budget_interface_contrast (ct_id, inner_elename, inner_element, out_sys, inner_sys, out_code, out_name, inner_id,
    inner_code, inner_name) values ('CT03', '功能科目', 'bs_id', '01', '01', '2050101', '教育行政管理', 'BS201', '201', '教育支出');
insert into budget_interface_contrast (ct_id, inner_elename, inner_element, out_sys, inner_sys, out_code, out_name, inner_id,
    inner_code, inner_name) values ('CT04', '功能科目', 'bs_id', '01', '01', '2100101', '卫生行政管理', 'BS202', '202', '卫生健康支出');
insert into budget_interface_ori_temp (ori_id, row_no, en_id, bs_id, bis_id, budget_money) values ('OR01', 0, 'A101', '2050101', '办公经费', 120000);
insert into budget_interface_ori_temp (ori_id, row_no, en_id, bs_id, bis_id, budget_money) values ('OR02', 1, 'A102', '2100101', '专项经费', 80000);
insert into budget_interface_ori_temp (ori_id, row_no, en_id, bs_id, bis_id, budget_money) values ('OR03', 2, 'A102', '2100101', '办公经费', 30000);
-- issue 8: freezing budgets and special edits
-- 处室待分（111）和单位可执行（121）级的控制记录，其中S801已冻结20000元
insert into budget_gl_balance (sum_id, set_year, sum_type_code, billtype_code, ccid, module_id, file_id, file_name,
    en_id, en_code, en_name, bs_id, bs_code, bs_name, mb_id, mb_code, mb_name, bis_id, bis_name,
    avi_money, use_money, minus_money, freezed_money, create_date) values
  ('S801', '2026', '111', '171', 'S801', '102', 'F028', '财预［2026］28号', 'EN001', '001', '市教育局', 'BS201', '201',
    '教育支出', 'MB002', '002', '教科文处', '专项经费', '专项经费', 100000, 0, 0, 20000, '2026-03-05 09:00:00'),
  ('S802', '2026', '111', '171', 'S802', '102', 'F029', '财预［2026］29号', 'EN002', '002', '市卫生局', 'BS202', '202',
    '卫生健康支出', 'MB001', '001', '预算处', '办公经费', '办公经费', 80000, 0, 0, 0, '2026-03-05 09:00:00'),
  ('S803', '2026', '121', '181', 'S803', '103', 'F028', '财预［2026］28号', 'EN003', '003', '市财政局', 'BS203', '203',
    '一般公共服务支出', 'MB001', '001', '预算处', '办公经费', '办公经费', 50000, 10000, 0, 0, '2026-03-06 09:00:00'),
  ('S804', '2026', '121', '181', 'S804', '103', 'F029', '财预［2026］29号', 'EN001', '001', '市教育局', 'BS201', '201',
    '教育支出', 'MB002', '002', '教科文处', '专项经费', '专项经费', 60000, 0, 0, 0, '2026-03-06 09:00:00');
insert into budget_freeze_log (log_id, fromctrlid, set_year, flag, result_money, freezed_money, operation_remark, user_id,
    user_name, op_date)
  values ('FL801', 'S801', '2026', '0', 20000, 20000, '年中预留', 'U001', '张会计', '2026-03-05 10:00:00');

-- issue 7 (control numbers): 年初控制数单（151，明细183）、模块501的工作流动作（同指标管理模块），
-- 5张控制数单151-2026-0001..0005（C001..C005，明细C001-1/-2 ...）：1-2未送审，3待审核，4已审核，5已生效
insert into sys_billtype (billtype_code, billtype_name, table_name) values ('151', '年初控制数单', 'BUDGET_CONTROL_BILL');

insert into budget_wf_action (module_id, action_type, from_node, to_node)
select '501', action_type, from_node, to_node from budget_wf_action where module_id = '101';

insert into budget_control_bill (b_voubill_id, set_year, b_voubill_no, billtype_code, bill_type, module_id, file_title,
    create_date, create_user, latest_op_date, latest_op_user, total_money, total_checkmoney, remark)
select 'C' || lpad(x, 3, '0'), '2026', '151-2026-' || lpad(x, 4, '0'), '151', '183', '501',
    '2026年第' || x || '批年初控制数', '2026-01-0' || x || ' 09:00:00', 'U001', '2026-01-0' || x || ' 09:00:00', 'U001',
    x * 50000, case when x >= 4 then x * 50000 else 0 end, '年初控制数' || x
  from system_range(1, 5);

insert into budget_control (b_vou_id, b_voubill_id, set_year, billtype_code, module_id, wf_node, is_end, budget_money,
    check_money, en_id, en_code, en_name, bs_id, bs_code, bs_name, mb_id, mb_code, mb_name, bis_id, bis_name, create_date,
    create_user)
select 'C' || lpad(x, 3, '0') || '-' || n, 'C' || lpad(x, 3, '0'), '2026', '183', '501',
    case when x <= 2 then '001' when x = 3 then '002' when x = 4 then '003' else '004' end, case when x = 5 then '1' else '0' end,
    x * case when n = 1 then 30000 else 20000 end, case when x >= 4 then x * case when n = 1 then 30000 else 20000 end else 0 end,
    'EN00' || n, '00' || n, case when n = 1 then '市教育局' else '市卫生局' end,
    'BS20' || n, '20' || n, case when n = 1 then '教育支出' else '卫生健康支出' end,
    'MB001', '001', '预算处', '办公经费', '办公经费', '2026-01-0' || x || ' 09:00:00', 'U001'
  from system_range(1, 5), (select x n from system_range(1, 2));

insert into budget_billno (billtype_code, set_year, max_no) values ('151', '2026', 5);
insert into budget_wf_log (log_id, b_vou_id, b_voubill_id, module_id, action_type, operation_name, from_node, to_node,
    result_money, user_id, user_name, op_date)
select 'L' || b_vou_id, b_vou_id, b_voubill_id, module_id, 'input', '录入', null, '001', budget_money, 'U001', '张会计',
    create_date
  from budget_control;
-- issue 14: 指标原件：财预［2026］31号的批复原件
insert into budget_ob (ob_id, file_id, ob_name, ob_type, ob) values ('OB031', 'F031', '教育专项指标批复', 'txt',
    stringtoutf8('关于下达2026年教育专项指标的批复'));
