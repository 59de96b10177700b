/*
 * Turns progress notifications from OLAP data reading into a progress snapshot in the FSA
 * distributed cache. Each event adds its parameter, parsed as an integer, to a shared point total
 * and its source to a shared record count, both held in atomic counters. The rounded completion
 * percentage and a localized message with the record count and elapsed time are then stored as
 * JSON under "task_" plus the task id, replacing the earlier snapshot.
 */
package kd.data.fsa.olap;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.dataentity.resource.ResManager;
import kd.data.disf.cache.DistributeCache;
import kd.data.disf.cache.IDataCacheModule;
import kd.data.disf.event.IDataNotifyEventConsumer;
import kd.data.disf.event.NotifyEvent;
import kd.data.disf.utils.IDataDateUtil;
import kd.data.fsa.utils.FSAJSONUtils;

/**
 * Tracks OLAP data reading progress and publishes it to the distributed cache.
 */
public class FSAOlapGetDataConsumer implements IDataNotifyEventConsumer {
      protected DistributeCache cache = DistributeCache.getCache(IDataCacheModule.FSA);
      
      private AtomicInteger olapGetDataBuriedPoint = new AtomicInteger(0);
	  private int totalTaskBuriedPoint;
	  private AtomicInteger hasSaveIntoDatabaseCount = new AtomicInteger(0);
	  private long beginOlapGetDataTime;
	  protected long taskId;
	  private NumberFormat numberFormat = NumberFormat.getInstance();
	  
	  
	 public FSAOlapGetDataConsumer(int totalTaskCount,long beginOlapGetDataTime,long taskId) {
		 super();
		 
		 this.beginOlapGetDataTime = beginOlapGetDataTime;		 
		 // Each task counts for 100 points, so events must add up to totalTaskCount * 100 to reach
		 // 100 percent. A zero count makes the ratio infinite or NaN, and BigDecimal.valueOf then
		 // throws NumberFormatException.
		 this.totalTaskBuriedPoint = totalTaskCount * 100;
		 this.taskId = taskId;
		 
		 numberFormat.setMaximumFractionDigits(2);
	 }
	  
      @Override
      public String getId() {
    	  return "olapGetData";
      }

	@Override
	public void acceptNotifyEvent(NotifyEvent notifyEvent) {
		String buriedPointStr = (String)notifyEvent.getEventParam();
		olapGetDataBuriedPoint.addAndGet(Integer.parseInt(buriedPointStr));
		
		String info = String.format(ResManager.loadKDString("已读取%1$d条记录,时长%2$s",
				"AbstractOlapDataQueryTask_0","data-fsa-formplugin"), 
				hasSaveIntoDatabaseCount.addAndGet((int)notifyEvent.getSource()),
				IDataDateUtil.getTimeDiff(System.currentTimeMillis() - beginOlapGetDataTime));
		
		Map<String,String> mapInfo = new HashMap<String,String>(2);
		
		
		// The ratio is rounded half up to two decimals before it is scaled. For example, 150 of
		// 200 points gives 0.75, shown as 75; 58 of 200 gives 0.29, whose product
		// 28.999999999999996 the two-digit format prints as 29.
		String percentFormat = numberFormat.format(BigDecimal.valueOf(olapGetDataBuriedPoint.doubleValue()/this.totalTaskBuriedPoint).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() * 100);
		mapInfo.put("completepercent", percentFormat);
		mapInfo.put("info", info);
		
	    cache.put("task_" + taskId,FSAJSONUtils.toJsonString(mapInfo), 600);
	}

	@Override
	public void acceptErrorEvent(NotifyEvent notifyEvent, Throwable exception) {
		
	}
  

 }
