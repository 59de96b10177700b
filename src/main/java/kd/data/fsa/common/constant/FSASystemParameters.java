/*
 * Gives the task database write batch size, using the configured value when a model is found,
 * otherwise the default of 1500.
 */
package kd.data.fsa.common.constant;

import kd.data.fsa.cacheservice.FSADataCacheMgr;
import kd.data.fsa.model.FSAConfigModel;

public class FSASystemParameters {

   private static int TaskDBWriteBatchSize = 1500;

    /**
     * 优先取任务控制配置中的值，未配置时使用默认值
     */
    public static int getTaskDBWriteBatchSize() {
        FSAConfigModel fsaConfigModel = FSADataCacheMgr.instance.getFSAConfigModel("reader_cache_map_size");
        if (fsaConfigModel != null) {

            // A value that is not a whole number makes parseInt throw NumberFormatException.
            return Integer.parseInt(fsaConfigModel.getValue());
        }

        return TaskDBWriteBatchSize;
    }



}
