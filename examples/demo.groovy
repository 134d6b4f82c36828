// Run with: mvn -q compile exec:java -Dexec.args=examples/demo.groovy
jdbcScript.executeSqlsInTranscation(['CREATE TABLE T_ORDER (ID_ VARCHAR(32) PRIMARY KEY, NAME_ VARCHAR(64), ORG_ VARCHAR(64), AMOUNT_ INT)': null])
jdbcScript.addDataByBusKey('T_ORDER', [ID_: 'pk_', NAME_: 'pen', ORG_: 'curName_', AMOUNT_: 3])
jdbcScript.addDataByBusKey('T_ORDER', [ID_: 'pk_', NAME_: 'ink', ORG_: 'curName_', AMOUNT_: 4])
def pen = jdbcScript.queryDataForList('T_ORDER', null, [NAME_: 'pen'], null)[0]
jdbcScript.updateDataByBusValue(pen.ID_, 'T_ORDER', [AMOUNT_: 5])
println 'orders: ' + jdbcScript.queryListDataByCondition('T_ORDER', ['NAME_', 'ORG_', 'AMOUNT_'], [NAME_: 'pen,ink'], null, 'in')
println 'sum: ' + jdbcScript.sum('T_ORDER', 'AMOUNT_', [ORG_: pen.ORG_])
jdbcScript.deleteDataBySql('T_ORDER', [NAME_: 'pe'], 'like')
println 'left: ' + jdbcScript.queryDataForList('T_ORDER', ['NAME_'], null, null)
def ink = jdbcScript.queryDataForList('T_ORDER', null, [NAME_: 'ink'], null)[0].ID_
println 'instance: ' + bpmnScript.startFlowByDataId(ink, 'orderFlow')
println 'task ids: ' + bpmnScript.getBpmTaskIds(ink, null)
bpmnScript.doFlowAgree(ink)
'status: ' + bpmnScript.getActionStatus(ink)
