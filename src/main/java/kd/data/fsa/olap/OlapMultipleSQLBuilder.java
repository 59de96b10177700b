package kd.data.fsa.olap;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.function.BiConsumer;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.olap.dataSources.SelectCommandInfo;
import kd.data.disf.iterators.impl.IntArraySequenceIterator;
import kd.data.disf.task.IDataWorkTaskManager;

/**
 * Builds a series of OLAP SELECT commands from an iterator of dimension filter combinations.
 * 1. Each sub statement returned by {@link #next()} is a clone of this builder carrying its own copy of the chain dimension filters.
 * 2. For each combination the filter change consumer fills the chain dimension filters via {@link #addChangedDimFilter(String, String...)}; {@link #hasNext()} tells whether more combinations remain.
 * 3. The iterated filter combinations are divided into batches so that the sub statements can be queried in parallel.
 */
public class OlapMultipleSQLBuilder extends OlapSQLBuilder implements Iterator<OlapSQLBuilder>,Cloneable{

	private static final long serialVersionUID = -1708613419609586044L;

	/** 维度组合过滤条件的迭代器 */
	private IntArraySequenceIterator dimGroupIterator;

	/** 变化的维度过滤器集合 */
	private Map<String, Set<String>> changedDimFilters;

	/** 批次大小 */
	private int batchSize;

	/** 子任务总数 */
	protected int totalSubTaskCnt;

	/** 过滤器变化消费器 */
	private BiConsumer<String[],OlapMultipleSQLBuilder> filterChangeConsumer;

	/**
	 * 构造函数和初始化方法
	 * @param _cubeCatalog        方案编码
	 * @param _dimGroupIterator   维度组合迭代器
	 * @param _filterChangeConsumer  根据维度组合设置变化过滤条件的消费器
	 */
	public OlapMultipleSQLBuilder(String _cubeCatalog,IntArraySequenceIterator _dimGroupIterator,BiConsumer<String[],OlapMultipleSQLBuilder> _filterChangeConsumer) {



		// The super call must come first, so the null checks follow it.
		super(_cubeCatalog);

		//判断是不是空
		if (_dimGroupIterator == null) {
			throw new KDBizException(
					"查询维度过滤条件组合的迭代器为空！ cubeCatalog=" + _cubeCatalog);
		}

		// The thread count must be positive, or the modulo throws ArithmeticException.
		int maxThreadCnt = IDataWorkTaskManager.getInstance().getMaxThreadCnt();
		long totalStepCnt = _dimGroupIterator.getTotalStepCnt();

		// Ceiling of steps over threads. For example, 10 steps on 4 threads gives 3, before the
		// iterator adjusts it.
		int originalBatchSize = (int) ((totalStepCnt % maxThreadCnt) != 0
				? totalStepCnt / maxThreadCnt + 1 : totalStepCnt / maxThreadCnt);
		this.batchSize = _dimGroupIterator.calculateBatchSize(originalBatchSize);
		// Ceiling of steps over the final batch size. For example, 10 steps in batches of 3 give 4
		// sub-tasks of 3, 3, 3 and 1.
		this.totalSubTaskCnt = (int) ((totalStepCnt % this.batchSize) != 0
				? totalStepCnt / this.batchSize + 1 : totalStepCnt / this.batchSize);

		this.changedDimFilters = new HashMap<>(10);
		this.dimGroupIterator     = _dimGroupIterator;
		this.filterChangeConsumer = _filterChangeConsumer;
		//判断filterChangeConsumer是否为空
		if (this.filterChangeConsumer == null) {
			throw new KDBizException(
					"查询维度过滤条件组合的消费处理器为空！ cubeCatalog=" + _cubeCatalog);
		}
	}

	@Override
	public boolean hasNext() {
		return this.dimGroupIterator.hasNext();
	}

	/**
	 * Obtain and modify the filter condition value of the chain dimension
	 */
	@SuppressWarnings("unchecked")
	@Override
	public OlapSQLBuilder next() {
		// Each call consumes up to batchSize combinations. The consumer merges their filters into
		// one shared map, so a sub statement covers the union of its batch.
		int retrieveCnt = 0;
		//清空该sql的连环维过滤设定项
		this.changedDimFilters.clear();
		//找出符合batchSize的记录数
		while (this.hasNext() && this.batchSize > retrieveCnt) {

			//由消费器根据当前组合填充changedDimFilters
			this.filterChangeConsumer.accept(this.dimGroupIterator.next().toArray(new String[0]), this);
			retrieveCnt++;
		}
		if (retrieveCnt > 0) {
			try {
				//深拷贝连环维过滤器
				Map<String, Set<String>> cloneMap = new HashMap<>(this.changedDimFilters.size());
				for (Map.Entry<String, Set<String>> en : this.changedDimFilters.entrySet()) {
					cloneMap.put(en.getKey(), new HashSet<>(en.getValue()));
				}
				OlapMultipleSQLBuilder sqlBuilder = (OlapMultipleSQLBuilder) clone();
				sqlBuilder.setChangedDimFilters(cloneMap);
				return sqlBuilder;
			} catch (CloneNotSupportedException e) {
				throw new KDBizException(
						e, new ErrorCode("",
								String.format("OLAP 查询中sqlBuilder,changedDimFilters拷贝。发生异常：%s", e.getMessage())));
			}
		}
		// Follows the Iterator contract when no combinations remain.
		throw new NoSuchElementException();
	}

	/**
	 * 增加一个变化的维度过滤条件
	 *
	 * @param _dimKey     维度标识
	 * @param _dimMembers 维度成员
	 * @return 构建器
	 */
	public OlapSQLBuilder addChangedDimFilter(String _dimKey, String... _dimMembers) {
		// Meant to be called from the filter change consumer during next(). It adds to the batch
		// being built.
		return addDimFilterEx(this.changedDimFilters, _dimKey, _dimMembers);
	}

	@Override
	public SelectCommandInfo buildSelectCommandInfo() {
		//构建SelectCommandInfo对象
		SelectCommandInfo queryInfo = super.buildSelectCommandInfo();
		//填入连环维度过滤器
		for (Map.Entry<String, Set<String>> en : this.changedDimFilters.entrySet()) {
			//按维度标识添加过滤维度成员集合
			queryInfo.addFilter(en.getKey(), en.getValue().toArray(new String[0]));
		}
		return queryInfo;
	}

	public IntArraySequenceIterator getDimGroupIterator() {
		return dimGroupIterator;
	}

	public void setDimGroupIterator(IntArraySequenceIterator dimGroupIterator) {
		this.dimGroupIterator = dimGroupIterator;
	}

	public Map<String, Set<String>> getChangedDimFilters() {
		return changedDimFilters;
	}

	public void setChangedDimFilters(Map<String, Set<String>> changedDimFilters) {
		this.changedDimFilters = changedDimFilters;
	}

	public BiConsumer<String[], OlapMultipleSQLBuilder> getFilterChangeConsumer() {
		return filterChangeConsumer;
	}

	public void setFilterChangeConsumer(BiConsumer<String[], OlapMultipleSQLBuilder> filterChangeConsumer) {
		this.filterChangeConsumer = filterChangeConsumer;
	}

	@Override
	public int getBatchSize() {
		return batchSize;
	}

	@Override
	public int getTotalSubTaskCnt() {
		return totalSubTaskCnt;
	}

}
