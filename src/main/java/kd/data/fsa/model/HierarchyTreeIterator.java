/*
 * Builds, for one dimension, a level-by-level map from parent to children and a lookup from child
 * to parent, using member long numbers whose segments are separated by '!'. It then hands the
 * levels out deepest first. initTree loads the sync parameter record, the model's members for the
 * dimension and the dimension's filter settings, and feeds each selected long number to
 * initHierarchyTree. When nothing is selected it falls back to every member, and it strips from
 * the child sets any long number that is itself a parent. It finally points hierarchyIndex at the
 * deepest level, so hierarchyNext only yields levels after initTree has completed.
 */
package kd.data.fsa.model;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;
import kd.data.disf.utils.IDataValueUtil;
import kd.data.disf.utils.Tuple;
import kd.data.fsa.model.sync.FSADataSyncTaskDimFilterModel;
import kd.data.fsa.model.sync.FSADataSyncTaskMemberModel;
import kd.data.fsa.model.sync.FSADataSyncTaskParamModel;
import kd.data.fsa.olap.OlapServerBaseMetaInfo;
import kd.data.fsa.olap.OlapServerDimMemberMetaInfo;
import kd.data.fsa.olap.OlapServerDimemsionMetaInfo;
import kd.data.fsa.utils.FSABcmDataProvider;
import kd.data.fsa.utils.FSADataCollectionHelper;

/**
 * 层级树的初始化与迭代器类，同时包含多个映射结构。
 *
 */
public class HierarchyTreeIterator {

	/**
	 * Example: long number a!b!c!d adds level 0 {id(a!b): a!b!c} and level 1 {id(a!b!c): a!b!c!d}.
	 * It also maps id(a!b!c!d), id(a!b!c) and id(a!b) to (parent id, last segment). The root a is never a key.
	 */
	private String dimensionNumber;

	/**
	 * 层级树的迭代指针
	 */
	private Integer hierarchyIndex = -1;

	/**
	 * 层级关系，key为层级深度，value为该层级的父子信息（父:子集合）
	 */
	private Map<Integer, Map<String, Set<String>>> hierarchyTree;

	/**
	 * 父子节点缓存，key为子节点ID，value为Tuple(父节点ID, 子节点编码)
	 */
	private Map<String, Tuple<String, String>> childParentMap;

	/**
	 * Numbers of members whose storage type is "3"; this stays null when initTree returns before
	 * members are loaded.
	 */
	private Set<String> shareMemberNumberSet;

	/**
	 * Only the dimension constructor creates hierarchyTree and childParentMap, so an instance
	 * built here must not be used with initHierarchyTree.
	 */
	public HierarchyTreeIterator() {
		// to do nothing.
	}

	public HierarchyTreeIterator(String dimensionNumber) {
		this.dimensionNumber = dimensionNumber;
		this.hierarchyTree = new HashMap<>(16);
		this.childParentMap = new HashMap<>(16);
	}

	/**
	 * 第一次初始化树结构，由于涉及使用配置与维度的互相过滤，所以层级树与共享成员都在这里处理
	 */
	public void initTree(Long paramId, Long logId) {

		//加载当前同步任务
		DynamicObject paramObj = BusinessDataServiceHelper.loadSingle(paramId, "fsa_syncparam");
		// This returns before hierarchyIndex is set, so it stays -1 and hierarchyNext returns null.
		if (paramObj == null) {
			return;
		}

		Map<String, OlapServerDimMemberMetaInfo> dmInfoMap = null;

		//加载模型维度信息
		Map<String, Object> param = FSADataCollectionHelper.getSrcParamFromCol(paramObj.getLong("datacollection_id"));
		Long modelId = param ==null?null: IDataValueUtil.getLong(param.get("moduleId"));
		OlapServerDimemsionMetaInfo dimMetaInfo = FSABcmDataProvider.loadModuleDimensionMeta(modelId, this.dimensionNumber);
		if (dimMetaInfo != null) {
			//加载维度成员信息
			Long orgViewId = param ==null?null: IDataValueUtil.getLong(param.get("OrgView"));
			dmInfoMap = FSABcmDataProvider.loadDimensionMembers(modelId, orgViewId, dimMetaInfo.getDimEntityName(), dimMetaInfo.getId());
		}
		if (dmInfoMap != null && !dmInfoMap.isEmpty()) {
			//共享成员列表
			this.shareMemberNumberSet = dmInfoMap.values().stream()
					.filter(p -> p.getStorageType().equals("3"))
					.map(OlapServerBaseMetaInfo::getNumber)
					.collect(Collectors.toSet());
		} else {
			// Returning here skips setting hierarchyIndex, so it stays -1 and the iterator yields
			// nothing. It also guarantees that dmInfoMap is non-null for the fallback loop below.
			return;
		}

		Set<String> parentLongNumberSet = new HashSet<>(16);

		//遍历维度过滤列表
		DynamicObjectCollection dimEntryCol = paramObj.getDynamicObjectCollection("dimentry");
		if (dimEntryCol != null && !dimEntryCol.isEmpty()) {

			for (DynamicObject dimObj : dimEntryCol) {

				//找到当前维度
				if (!this.dimensionNumber.equalsIgnoreCase(dimObj.getString("olddimnumber"))) {
					continue;
				}

				String filterMode = dimObj.getString("filtermode");

				//基于上一次同步的配置进行解析
				if (logId != null && "2".equals(filterMode)) {

					//加载当前日志，解析执行参数
					DynamicObject logObj = BusinessDataServiceHelper.loadSingleFromCache(logId, "fsa_rptdata_synclog", "paramdetail_tag");
					String paramDetail;
					if (logObj != null && StringUtils.isNotEmpty(paramDetail = logObj.getString("paramdetail_tag"))) {
						FSADataSyncTaskParamModel fstcParamModel = JSONObject.parseObject(paramDetail,
								new TypeReference<FSADataSyncTaskParamModel>() {});

						if (fstcParamModel != null) {
							List<FSADataSyncTaskDimFilterModel> dimFilterList = fstcParamModel.getDimFilter();
							if (dimFilterList != null && !dimFilterList.isEmpty()) {
								List<FSADataSyncTaskMemberModel> memberList = null;
								// Takes the member list of the first filter that matches this
								// dimension; if none matches, memberList stays null and nothing is
								// added.
								for (FSADataSyncTaskDimFilterModel dimFilter : dimFilterList) {
									//找到执行参数中的当前维度
									if (this.dimensionNumber.equalsIgnoreCase(dimFilter.getOlddimnumber())) {
										memberList = dimFilter.getMembers();
										break;
									}
								}

								//过滤当前维度
								if (memberList != null && !memberList.isEmpty()) {
									for (FSADataSyncTaskMemberModel memberMetaInfo : memberList) {
										this.initHierarchyTree(memberMetaInfo.getLongNumber(), dmInfoMap, parentLongNumberSet);
									}
								}
							}
						}

					}
					break;
				} else if ("1".equals(filterMode)) {
					//基于执行配置进行解析

					//加载当前执行配置，当前维度下的过滤成员信息
					DynamicObjectCollection dimFilterEntryCol = dimObj.getDynamicObjectCollection("dimfilterentry");
					if (dimFilterEntryCol != null && !dimFilterEntryCol.isEmpty()) {

						//过滤当前维度
						String longNumber;
						for (DynamicObject dimFilterObj : dimFilterEntryCol) {
							longNumber = dimFilterObj.getString("memberlongnumber");
							this.initHierarchyTree(longNumber, dmInfoMap, parentLongNumberSet);
						}
					}
				}
				break;
			}
		}

		//为空时，基于全部维度成员初始化
		if (this.hierarchyTree.isEmpty()) {

			//初始化树与父子缓存
			for (Map.Entry<String, OlapServerDimMemberMetaInfo> en : dmInfoMap.entrySet()) {
				OlapServerDimMemberMetaInfo dimMemberMetaInfo = en.getValue();
				this.initHierarchyTree(dimMemberMetaInfo.getLongNumber(), dmInfoMap, parentLongNumberSet);
			}
		}

		//从各层级的子节点集合中删除父节点
		if (!this.hierarchyTree.isEmpty() && !parentLongNumberSet.isEmpty()) {
			Map<String, Set<String>> levelMap;
			Set<String> childSet;
			for (Map.Entry<Integer, Map<String, Set<String>>> en : this.hierarchyTree.entrySet()) {
				levelMap = en.getValue();
				if (levelMap == null || levelMap.isEmpty()) {
					continue;
				}
				for (Map.Entry<String, Set<String>> levelEn : levelMap.entrySet()) {
					childSet = levelEn.getValue();
					childSet.removeAll(parentLongNumberSet);
				}
			}
		}

		//加载最大层级数
		this.hierarchyIndex = this.getMaxLevel();

	}

	/**
	 * 基于一组维度成员长编码（会有多个，支持单独执行维度成员），及维度成员字典，初始化层级树与父子结构
	 */
	public void initHierarchyTree(String dimMemberLongNumber, Map<String, OlapServerDimMemberMetaInfo> dmInfoMap, Set<String> parentLongNumberSet){
		// dmInfoMap is keyed by full long number, so any path absent from it adds neither a tree
		// entry nor a lookup entry.
		if (StringUtils.isNotEmpty(dimMemberLongNumber)) {

			String[] longNumbers = dimMemberLongNumber.split("!");

			//最底层级的直属父子关系
			int longNumberLen = longNumbers.length;
			// A single-segment long number adds no lookup entry and the loop below does not run,
			// so a root member contributes nothing.
			if (longNumberLen > 1) {
				OlapServerDimMemberMetaInfo dimMemberMetaInfo = dmInfoMap.get(dimMemberLongNumber);
				if (dimMemberMetaInfo != null) {
					this.childParentMap.put(dimMemberMetaInfo.getId().toString(),
							new Tuple<>(dimMemberMetaInfo.getParent().toString(),
							longNumbers[longNumberLen - 1]));
				}
			}

			//自上而下,基于长编码的字符层级遍历,不含根节点和子节点
			String currentNumber, currentLongNumber;
			String childLongNumber;
			OlapServerDimMemberMetaInfo memberInfo;
			int levelDepth;
			Map<String, Set<String>> childLevelMap;
			Set<String> childMemberNumberSet;
			// Visits the middle segments only: index 0 is the root and the last segment has no
			// children. For n segments it runs i = 1 to n-2, and the member ending at segment i
			// lands at tree level i-1.
			for (int i = 1; i < longNumberLen - 1; i++) {

				//父节点的长编码
				currentLongNumber = String.join("!", Arrays.copyOfRange(longNumbers, 0, i + 1));
				// Recorded before the lookup, so an intermediate path missing from dmInfoMap still
				// counts as a parent and is removed from child sets later.
				parentLongNumberSet.add(currentLongNumber);

				memberInfo = dmInfoMap.get(currentLongNumber);
				if (memberInfo == null) {
					continue;
				}

				//计算当前层级深度（排除根节点）
				levelDepth = i - 1;

				//该层级的父子存储结构
				childLevelMap = this.hierarchyTree.get(levelDepth);
				if (childLevelMap == null) {
					childLevelMap = new HashMap<>(4);
					this.hierarchyTree.put(levelDepth, childLevelMap);
				}
				currentNumber = memberInfo.getId().toString();  //以ID作为键
				// Paths that share a prefix rewrite the same entry with the same parent and
				// segment, so the order in which long numbers arrive does not matter.
				this.childParentMap.put(currentNumber, new Tuple<>(memberInfo.getParent().toString(), longNumbers[i]));
				childMemberNumberSet = childLevelMap.get(currentNumber);
				if (childMemberNumberSet == null) {
					childMemberNumberSet = new HashSet<>(4);
					childLevelMap.put(currentNumber, childMemberNumberSet);
				}
				//父节点的直属子节点的长编码
				childLongNumber = String.join("!", Arrays.copyOfRange(longNumbers, 0, i + 2));
				childMemberNumberSet.add(childLongNumber);

			}

		}
	}

	/**
	 * 获取最大树层级（自0开始）
	 */
	public Integer getMaxLevel() {
		// Starts at 0, so an empty tree also reports 0, and the first hierarchyNext call then
		// returns null for that missing level.
		int maxLevel = 0;
		if (this.hierarchyTree != null && !this.hierarchyTree.isEmpty()) {
			for (Integer currentLevel : this.hierarchyTree.keySet()) {
				if (maxLevel < currentLevel) {
					maxLevel = currentLevel;
				}
			}
		}

		return maxLevel;
	}

	/**
	 * 每次获取树的下一层级信息（倒序）
	 * 超过最顶层级后返回null
	 *
	 * @return Map<String,Set<String>> key为父集合的ID，value是子集合的长编码集合
	 */
	public Map<String, Set<String>> hierarchyNext() {
		// Each call returns one level and moves down. A level number with no key, possible when
		// intermediate members were missing from dmInfoMap, returns null while later calls still
		// return lower levels.
		if (this.hierarchyIndex < 0) {
			return null;
		}

		Map<String, Set<String>> levelMap = this.hierarchyTree.get(this.hierarchyIndex);
		this.hierarchyIndex--;
		return levelMap;
	}

	/**
	 * 查看某个子节点有无父节点
	 *
	 * @param childNumber 子节点ID
	 * @return Tuple(父节点ID, 子节点编码)
	 */
	public Tuple<String, String> matchParent(String childNumber) {
		// Keys are member IDs as strings, the same kind of key the level maps use, so a key from
		// hierarchyNext can be passed here to climb one level.
		return this.childParentMap.get(childNumber);
	}

	public String getDimensionNumber() {
		return dimensionNumber;
	}

	/**
	 * Returns the live map rather than a copy, so changes made by a caller alter this iterator's
	 * own state.
	 */
	public Map<Integer, Map<String, Set<String>>> getHierarchyTree() {
		return hierarchyTree;
	}

	public Map<String, Tuple<String, String>> getChildParentMap() {
		return childParentMap;
	}

	public Set<String> getShareMemberNumberSet() {
		return shareMemberNumberSet;
	}

	public void setShareMemberNumberSet(Set<String> shareMemberNumberSet) {
		this.shareMemberNumberSet = shareMemberNumberSet;
	}

}
