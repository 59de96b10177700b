/*
 * Splits a collection into consecutive batches in iteration order. Each element is converted with
 * elementChange, groupOpera runs once per batch, and the per-batch results are collected in batch
 * order.
 */
package kd.data.fsa.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class FSAListUtil {

	/**
	 * 大集合按批次转换成小集合、依次处理，最后按送入顺序返回每批次处理结果集
	 * @param collection 待处理集合，不能为空
	 * @param batchSize 批次大小
	 * @param groupBatchOpera 操作接口实例方法
	 * @return 返回处理结果集合，按照处理排列顺序
	 */
	public static <T, R, O> List<O> batchOperaByGroup(Collection<T> collection, int batchSize,
			IGroupBatchOpera<T, R, O> groupBatchOpera) {
		return batchOperaByGroup(collection, batchSize, groupBatchOpera, true);
	}

	/**
	 * 大集合按批次转换成小集合、依次处理，最后按送入顺序返回每批次处理结果集
	 * @param collection 待处理集合，不能为空
	 * @param batchSize 批次大小
	 * @param groupBatchOpera 操作接口实例方法
	 * @param isNeedReturn 是否需要最后返回结果，true，返回处理结果集合，false，返回一个空
	 * @return 处理结果，顺序与数据同序
	 */
	public static <T, R, O> List<O> batchOperaByGroup(Collection<T> collection, int batchSize,
			IGroupBatchOpera<T, R, O> groupBatchOpera, boolean isNeedReturn) {
		int size = collection.size();
		int batch = size > batchSize ? batchSize : size;
		// Example: size 7 with batchSize 3 gives batch 3 and group 3, with batches of 3, 3 and 1.
		// Size 0 gives no batches and an empty result. A batchSize of 0 throws ArithmeticException
		// here.
		int group = size % batchSize == 0 ? size / batchSize : size / batchSize + 1;
		Iterator<T> iterator = collection.iterator();
		List<O> returnList = new ArrayList<>(group);
		List<R> batchList = new ArrayList<>(batch);
		int left, thisGroupSize, j;
		for (int i = 0; i < group; i++) {
			left = size - i * batch;
			thisGroupSize = left > batch ? batch : left;
			for (j = 0; j < thisGroupSize; j++) {
				batchList.add(groupBatchOpera.elementChange(iterator.next()));
			}
			O o = groupBatchOpera.groupOpera(batchList);
			// One batchList is reused and cleared after each call, so groupOpera must copy the
			// list if it needs to keep it.
			batchList.clear();
			if (isNeedReturn) {
				returnList.add(o);
			}
		}
		return returnList;
	}

	@FunctionalInterface
	public interface IGroupBatchOpera<T, R, O> {

		/**
		 * The default conversion is an unchecked cast, so unless this is overridden, R must
		 * actually be the element type T.
		 */
		default R elementChange(T t) {
			return (R) t;
		}

		/**
		 * 
		 * @param objects 组内数据集合，基本都是转换后的数据R
		 * @return 返回分组结果
		 */
		O groupOpera(List<R> objects);
	}
}
