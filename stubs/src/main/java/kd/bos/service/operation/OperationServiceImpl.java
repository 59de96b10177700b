package kd.bos.service.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.ORM;

/**
 * Stand-in for the host platform's operation service. Only "save" is an operation here: it saves
 * the objects in the stand-in store; any other operation fails with a message.
 */
public class OperationServiceImpl {

    public OperationResult localInvokeOperation(String operationKey, DynamicObject[] dataEntities, OperateOption option) {
        OperationResult result = new OperationResult();
        if (!"save".equals(operationKey)) {
            result.setMessage("Operation not available: " + operationKey);
            return result;
        }
        try {
            for (DynamicObject obj : ORM.save(dataEntities)) {
                result.getSuccessPkIds().add(obj.getPkValue());
            }
            result.setSuccess(true);
        } catch (RuntimeException e) {
            result.setMessage(e.getMessage());
        }
        return result;
    }
}
