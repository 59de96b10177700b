/*
 * Wraps OLAP server access for a cube catalog. The query methods go through
 * consumOlapServerConnection or its statistics-typed twin, which opens a connection, runs a
 * callback and closes it. Inside that callback, queryOlapDataToReader executes a SelectCommandInfo
 * and hands the reader to a consumer that counts rows, collects first-column members or feeds an
 * FSAOlapDataStatisticsTask. generateSelectCommandInfos splits one builder query into several
 * member-filtered commands by data volume, and getValidDimMemberSet pairs the existence check with
 * a member query to prune members.
 */
package kd.data.fsa.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;

import kd.bos.entity.MainEntityType;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.olap.dataSources.DistinctSelectCommandInfo;
import kd.bos.olap.dataSources.OlapCommand;
import kd.bos.olap.dataSources.OlapConnection;
import kd.bos.olap.dataSources.OlapDataReader;
import kd.bos.olap.dataSources.SelectCommandInfo;
import kd.bos.olap.metadata.StringMetadataBuilder;
import kd.data.disf.model.impl.IDataMapEntry;
import kd.data.fsa.engine.task.FSAOlapDataStatisticsTask;
import kd.data.fsa.olap.FSAOlapDataStatisticsInfo;
import kd.data.fsa.olap.OlapConnectionInformation;
import kd.data.fsa.olap.OlapSQLBuilder;

/**
 * BOS体系 OLAP SERVER 帮助类 提供多种封装功能
 */
public class KdOlapServerHelper {

    private static final Log logger = LogFactory.getLog(KdOlapServerHelper.class);

    private KdOlapServerHelper() {}

    /**
     * 根据数据集编码 获取OLAP 连接
     *
     * @param cubeCatelog 数据集编码
     * @return 返回OlapConnection
     */
    public static OlapConnection getOlapConnection(String cubeCatelog) {
        // The connection is built from the catalog's connection information but is not opened;
        // callers must call Open and Close, as the consum methods do.
        OlapConnectionInformation connectInfo = FSABcmDataProvider.getOlapConnectionInformation(cubeCatelog);
        OlapConnection conn = new OlapConnection(connectInfo.getConnectSerial());
        conn.setUserName(connectInfo.getUsername());
        conn.setPassword(connectInfo.getPassword());
        return conn;
    }

    /**
     * OlapConnection 连接消费方法
     *
     * @param cubeCatelog            指定的CUBE数据集编码
     * @param olapConnectionConsumer 数据连接消费者
     * @param <T>                    消费结果类型
     * @return 消费结果返回
     */
    public static <T> T consumOlapServerConnection(String cubeCatelog, Function<OlapConnection, T> olapConnectionConsumer) {
        // The null check runs before any connection is made, so a missing consumer never opens a
        // server connection.
        if (olapConnectionConsumer == null) {
            throw new KDBizException("无效的OLAP数据连接处理器");
        }
        OlapConnection olapConnection = null;
        try {
            olapConnection = getOlapConnection(cubeCatelog);
            olapConnection.Open(); // 打开OlapConnection
            return olapConnectionConsumer.apply(olapConnection);
        } catch (Exception ex) {
            // Any failure, including a KDBizException thrown inside the consumer, is wrapped again
            // with the catalog in the message.
            throw new KDBizException(ex, new ErrorCode("", String.format("使用OLAP数据连接中发生异常：%s, CubeCatelog=%s", ex.getMessage(), cubeCatelog)));
        } finally {
            // olapConnection stays null when getOlapConnection throws, so there is nothing to
            // close; a close failure is only logged, so it neither hides the consumer's result nor
            // replaces the original exception.
            if (olapConnection != null) {
                try {
                    olapConnection.Close();
                } catch (Exception ex) {
                    logger.error(String.format("Close OLAP Server[%s] Error: %s", cubeCatelog, ex.getMessage()), ex);
                }
            }
        }
    }

    /**
     * OlapConnection 连接消费方法
     *
     * @param cubeCatelog            指定的CUBE数据集编码
     * @param olapConnectionConsumer 数据连接消费者
     * @return 消费结果返回
     */
    public static FSAOlapDataStatisticsInfo consumOlapServerConnectionOlapStatistics(String cubeCatelog, Function<OlapConnection, FSAOlapDataStatisticsInfo> olapConnectionConsumer) {
        // Follows the same open, apply and close sequence as consumOlapServerConnection, with the
        // result typed as FSAOlapDataStatisticsInfo.
        if (olapConnectionConsumer == null) {
            throw new KDBizException("无效的OLAP数据连接处理器");
        }
        OlapConnection olapConnection = null;
        try {
            olapConnection = getOlapConnection(cubeCatelog);
            olapConnection.Open(); // 打开OlapConnection
            return olapConnectionConsumer.apply(olapConnection);
        } catch (Exception ex) {
            throw new KDBizException(ex, new ErrorCode("", String.format("使用OLAP数据连接中发生异常：%s, CubeCatelog=%s", ex.getMessage(), cubeCatelog)));
        } finally {
            if (olapConnection != null) {
                try {
                    olapConnection.Close();
                } catch (Exception ex) {
                    logger.error(String.format("Close OLAP Server[%s] Error: %s", cubeCatelog, ex.getMessage()), ex);
                }
            }
        }
    }


    /**
     * 根据查询构建器查询OLAP数据，并将数据读取器交由数据处理器处理
     *
     * @param sqlBuilder      OLAP动态的查询语句构建器
     * @param outputDynEntity 输出对象的动态实体实例（当前未使用）
     * @param dataConsumer    OLAP 数据读取器消费处理者
     * @return 数据处理器返回的结果
     */
    public static long queryDataToReader(OlapSQLBuilder sqlBuilder, MainEntityType outputDynEntity, BiFunction<SelectCommandInfo, OlapDataReader, Long> dataConsumer) {
        if (dataConsumer == null) {
            throw new KDBizException("无效的OLAP数据处理器");
        }
        // The builder is validated before a connection is opened, so an invalid query fails
        // without reaching the server.
        if (sqlBuilder == null || !sqlBuilder.validate()) {
            throw new KDBizException("无效的OLAP 查询信息：" + (sqlBuilder != null ? sqlBuilder.toString() : null));
        }
        // The select command is built inside the callback, after the connection is open; the
        // consumer's Long is unboxed to the long return.
        return consumOlapServerConnection(sqlBuilder.getCubeCatalog(), (olapConnection) -> {
            return queryOlapDataToReader(olapConnection, sqlBuilder.buildSelectCommandInfo(), dataConsumer);
        });
    }

    /**
     * 根据指定的OLAP查询信息查询，并将OLAP数据读取器交由消费处理者处理
     *
     * @param olapConnection  OLAP 连接实例
     * @param queryInfo       OLAP 查询信息对象
     * @param dataConsumer    OLAP 数据读取器消费处理者
     */
    public static <T> T queryOlapDataToReader(OlapConnection olapConnection, SelectCommandInfo queryInfo, BiFunction<SelectCommandInfo, OlapDataReader, T> dataConsumer) {
        try {
            // The reader is created with StringMetadataBuilder.INSTANCE and passed to the consumer
            // together with the command; the consumer does all the row reading.
            OlapDataReader dataReader = new OlapCommand(olapConnection, queryInfo).executeReader(StringMetadataBuilder.INSTANCE);
            return dataConsumer.apply(queryInfo, dataReader);
        } catch (Exception ex) {
            // Errors are logged and wrapped here; when this runs through
            // consumOlapServerConnection, that method wraps the exception a second time.
            logger.error(ex.getMessage(), ex);
            throw new KDBizException(ex,
                    new ErrorCode("", String.format("OLAP 查询中发生异常：%s, SelectCommandInfo=%s", ex.getMessage(), queryInfo)));
        }
    }

    /**
     * 根据提供的维度成员组合条件 去重查询维度成员所有组合，并统计组合数量
     *
     * @param dimList       用于去重查询的维度集合
     * @param dimFilterMap  查询维度的过滤范围map,Key为维度名称，value为维度成员集合
     * @param sqlBuilder    OLAP动态的查询语句构建器
     * @return 去重后的维度成员组合数量
     */
    public static Long queryOlapDataDistinctDimFilter(List<String> dimList, Map<String, Set<String>> dimFilterMap, OlapSQLBuilder sqlBuilder) {
        return consumOlapServerConnection(sqlBuilder.getCubeCatalog(), olapConnection -> {
            // Counts the rows of a distinct query over dimList, which gives the number of distinct
            // member combinations; for example, rows (A,X), (A,Y) and (B,X) give 3.
            return queryOlapDataToReader(olapConnection, sqlBuilder.buildDitinctSelectCommandInfo(dimList, dimFilterMap), (selectCommandInfo, dataReader) -> {
                Long recCnt = 0L;
                // The buffer has one slot per queried dimension so that getValues can fill a whole
                // row; the same buffer is reused for every row.
                Object[] rowBuffer = new Object[dimList.size()]; // 创建一个新的Object数组
                while (dataReader.next()) {
                    dataReader.getValues(rowBuffer);
                    recCnt++;
                }
                return recCnt;
            });
        });
    }

    /**
     * 判断维度准的指定成员是否在OLAP中是存在的
     *
     * @param cubeCatelog  数据集编码
     * @param dimNumber    维度编码
     * @param dimMembers   维度成员值
     * @return 查询未发生异常时返回true，否则返回false
     */
    public static boolean isDimMemberExisted(String cubeCatelog, String dimNumber, String... dimMembers) {
        // Returns true whenever the query completes, because the value of next() is not checked,
        // so an empty result still counts as existing; any exception from connecting or querying
        // gives false.
        try {
            DistinctSelectCommandInfo queryInfo = new DistinctSelectCommandInfo();
            queryInfo.addDims(dimNumber);
            // Without members, the query only selects the dimension and applies no filter.
            if (dimMembers != null && dimMembers.length > 0) {
                queryInfo.addFilter(dimNumber, dimMembers);
            }
            consumOlapServerConnection(cubeCatelog, (olapConnection) -> {
                return queryOlapDataToReader(olapConnection, queryInfo, (selectCommandInfo, dataReader) -> {
                    //该方法不做复杂处理，只验证是存在成员
                    dataReader.next();
                    return 0L;
                });
            });
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * 根据指定的维度过滤 统计命中数量
     *
     * @param cubeCatelog  数据集编码
     * @param dimNumber    维度编码
     * @param dimFilterMap 维度成员过滤条件
     * @return 命中数量
     */
    public static Long statisticsTotalCount(String cubeCatelog, String dimNumber, Map<String, Set<String>> dimFilterMap) {
        SelectCommandInfo queryInfo = new SelectCommandInfo();
        queryInfo.addDims(dimNumber);
        // A null or empty map queries the dimension unfiltered; each entry adds one filter on its
        // dimension with its member set.
        if (dimFilterMap != null && dimFilterMap.size() > 0) {
            for (Map.Entry<String, Set<String>> filterEntry : dimFilterMap.entrySet()) {
                queryInfo.addFilter(filterEntry.getKey(), filterEntry.getValue().toArray(new String[0]));
            }
        }
        return consumOlapServerConnection(cubeCatelog, (olapConnection) -> {
            return queryOlapDataToReader(olapConnection, queryInfo, (selectCommandInfo, dataReader) -> {
                //统计命中的记录数
                Long recCnt = 0L;
                // One slot is enough because only dimNumber is selected; each returned row adds
                // one to the count, so three rows give 3.
                Object[] rowBuffer = new Object[1]; // 创建一个新的Object数组
                while (dataReader.next()) {
                    dataReader.getValues(rowBuffer);
                    recCnt++;
                }
                return recCnt;
            });
        });
    }

    /**
     * 根据指定的维度过滤，将主维度及拆分维度的所有成员组合统计一下
     *
     * @param cubeCatelog       数据集编码
     * @param mainDimNumber     主维度编码
     * @param splitDimNumber    子维度拆分的维度编码
     * @param queryDimFilters   其它的查询维度信息
     * @param ignoreMeasureNull 是否忽略度量值为空的记录
     * @param superLongData     超长数据标识
     * @return 维度成员组合的统计信息
     */
    public static FSAOlapDataStatisticsInfo queryDimMemComboStatistics(String cubeCatelog,
                                                                       String mainDimNumber,
                                                                       String splitDimNumber,
                                                                       Map<String, Set<String>> queryDimFilters, boolean ignoreMeasureNull, boolean superLongData) {
        SelectCommandInfo queryInfo = new SelectCommandInfo();
        // FMONEY is selected alongside the dimensions; the main dimension is paired with 1 and the
        // split dimension, when given, with 2 for the statistics task.
        queryInfo.addDims(mainDimNumber);
        queryInfo.addMeasures("FMONEY");
        IDataMapEntry<String, Integer> mainDim = new IDataMapEntry<>(mainDimNumber, 1);
        FSAOlapDataStatisticsTask statisticsTask;
        // Without a split dimension, only the main dimension is queried and the task is built with
        // it alone.
        if (splitDimNumber != null) {
            queryInfo.addDims(splitDimNumber);
            IDataMapEntry<String, Integer> splitDim = new IDataMapEntry<>(splitDimNumber, 2);
            statisticsTask = new FSAOlapDataStatisticsTask(ignoreMeasureNull, mainDim, splitDim);
        } else {
            statisticsTask = new FSAOlapDataStatisticsTask(ignoreMeasureNull, mainDim);
        }
        // queryDimFilters must be non-null here, because it is iterated without a check.
        for (Map.Entry<String, Set<String>> filterEntry : queryDimFilters.entrySet()) {
            queryInfo.addFilter(filterEntry.getKey(), filterEntry.getValue().toArray(new String[0]));
        }
        // The statisticsTask instance built above processes the reader, and its result is returned
        // as the statistics info.
        return consumOlapServerConnectionOlapStatistics(cubeCatelog, (olapConnection) -> {
            return queryOlapDataToReaderOlapStatistics(olapConnection, queryInfo, (selectCommandInfo, dataReader) -> {
                //统计维度成员组合
                return statisticsTask.processOlapQueryReader(selectCommandInfo, dataReader);
            });
        });
    }

    /**
     * 根据指定的OLAP查询信息查询，并将OLAP数据读取器交由消费处理者处理
     *
     * @param olapConnection  OLAP 连接实例
     * @param queryInfo       OLAP 查询信息对象
     * @param dataConsumer    OLAP 数据读取器消费处理者
     */
    public static FSAOlapDataStatisticsInfo queryOlapDataToReaderOlapStatistics(OlapConnection olapConnection, SelectCommandInfo queryInfo, BiFunction<SelectCommandInfo, OlapDataReader, FSAOlapDataStatisticsInfo> dataConsumer) {
        // Follows the same execute-and-apply pattern as queryOlapDataToReader, with the consumer's
        // result typed as FSAOlapDataStatisticsInfo.
        try {
            OlapDataReader dataReader = new OlapCommand(olapConnection, queryInfo).executeReader(StringMetadataBuilder.INSTANCE);
            return dataConsumer.apply(queryInfo, dataReader);
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw new KDBizException(ex,
                    new ErrorCode("", String.format("OLAP 查询中发生异常：%s, SelectCommandInfo=%s", ex.getMessage(), queryInfo)));
        }
    }

    /**
     * 根据拆分维度成员的数据量及限制数量，将OLAP查询拆分成多个子查询信息对象
     *
     * @param olapSQLBuilder  OLAP动态的查询语句构建器
     * @param splitDimMembers 拆分维度成员及其数据量
     * @param splitDimNumber  拆分维度编码
     * @param limitAmount     单个子查询的数据量上限
     * @return 子查询信息对象集合
     */
    public static List<SelectCommandInfo> generateSelectCommandInfos(OlapSQLBuilder olapSQLBuilder, Map<String, Integer> splitDimMembers, String splitDimNumber, Integer limitAmount) {
        // Packs members greedily in map iteration order: members accumulate in one batch until the
        // next one would push the running count past limitAmount. The batch then becomes a command
        // filtered on splitDimNumber, and that member starts a new batch.
        List<SelectCommandInfo> resultList = new ArrayList<>();
        int splitDimMembersCount = 0;
        Set<String> splitDimMemberSet = new HashSet<>(10);
        Iterator<Map.Entry<String, Integer>> iterator = splitDimMembers.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Integer> next = iterator.next();
            splitDimMembersCount += next.getValue();
            // Example with limit 100 and counts A=60, B=30, C=50, D=200: A and B sum to 90, then C
            // raises it to 140, so {A,B} is emitted and C starts at 50. D raises it to 250, so {C}
            // is emitted and D starts at 200, and the tail adds {D}, giving three commands.
            if (splitDimMembersCount > limitAmount) {
                // The set can be empty only when the very first member alone exceeds the limit;
                // the check keeps an empty command out, and an oversized member still gets a
                // command of its own.
                if (splitDimMemberSet.size() > 0) {
                    SelectCommandInfo queryInfo = olapSQLBuilder.buildSelectCommandInfo();
                    queryInfo.addFilter(splitDimNumber, splitDimMemberSet.toArray(new String[0]));
                    resultList.add(queryInfo);
                }
                splitDimMemberSet.clear();
                splitDimMemberSet.add(next.getKey());
                splitDimMembersCount = next.getValue();
            } else {
                splitDimMemberSet.add(next.getKey());
            }
        }

        // Emits the last batch; an empty splitDimMembers map yields an empty list.
        if (!splitDimMemberSet.isEmpty()) {
            SelectCommandInfo queryInfo = olapSQLBuilder.buildSelectCommandInfo();
            queryInfo.addFilter(splitDimNumber, splitDimMemberSet.toArray(new String[0]));
            resultList.add(queryInfo);
        }
        return resultList;
    }

    /**
     * 根据维度编码，去重查询指定维度的维度成员
     *
     * @param cubeCatelog   数据集编码
     * @param dimNumber     维度
     * @param queryDimFilters 所有过滤条件 Key为维度编码 Value为维度编码对应的维度成员编码集合
     */
    public static List<String> queryDimMember(String cubeCatelog, String dimNumber, Map<String, Set<String>> queryDimFilters) {
        DistinctSelectCommandInfo queryInfo = new DistinctSelectCommandInfo();
        queryInfo.addDims(dimNumber);
        // A null map queries every member of the dimension; getValidDimMemberSet uses this to
        // fetch the full list.
        if (queryDimFilters != null) {
            for (Map.Entry<String, Set<String>> filterEntry : queryDimFilters.entrySet()) {
                queryInfo.addFilter(filterEntry.getKey(), filterEntry.getValue().toArray(new String[0]));
            }
        }
        return consumOlapServerConnection(cubeCatelog, (olapConnection) -> {
            return queryOlapDataToReader(olapConnection, queryInfo, (selectCommandInfo, dataReader) -> {
                LinkedList<String> dimMembers = new LinkedList<>();
                //收集去重后的维度成员
                Object[] rowBuffer = new Object[1]; // 创建一个新的Object数组
                while (dataReader.next()) {
                    dataReader.getValues(rowBuffer);
                    // Only the first column is read, since the distinct query selects dimNumber
                    // alone; members keep the order in which the reader returns them.
                    dimMembers.add(rowBuffer[0].toString());
                }
                return dimMembers;
            });
        });
    }

    /**
     * 根据指定的维度成员值、数据集编码、维度编码 在OLAP中重新验证维度成员是否存在，并生成对应的验证后的HashSet集合
     *
     * @param cubeCatelog   数据集编码
     * @param dimNumber     维度编码
     * @param memberValBuf 待验证的维度成员值
     * @return 验证后的维度成员集合，memberValBuf为null时返回null
     */
    public static Set<String> getValidDimMemberSet(String cubeCatelog, String dimNumber, String[] memberValBuf) {
        // Null input gives null rather than an empty set; duplicates in memberValBuf collapse into
        // one entry in the set.
        if (memberValBuf == null) {
            return null;
        }
        Set<String> dimMemberSet = new HashSet<>(Arrays.asList(memberValBuf));
        // 验证维度成员是否存在，不存在时与OLAP中的维度成员取交集
        if (!isDimMemberExisted(cubeCatelog, dimNumber, memberValBuf)) {
            List<String> olapDimMembers = queryDimMember(cubeCatelog, dimNumber, null);
            dimMemberSet.retainAll(olapDimMembers);
        }
        return dimMemberSet;
    }
}
