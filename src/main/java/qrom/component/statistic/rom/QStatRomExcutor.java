/*
 * Static entry points for the ROM statistics component: the deprecated methods pass straight
 * through to QStatExecutor, and getStatisticRomBinder hands out a binder that feeds data from
 * other processes into the engine.
 */
package qrom.component.statistic.rom;

import android.content.Context;

import qrom.component.statistic.QStatExecutor;

public class QStatRomExcutor 
{
	@Deprecated
    public static void init(final Context context)
    {
		QStatExecutor.init(context);
    }
    
    @Deprecated
    public static void destroy()
    {
    	QStatExecutor.destory();
    }
    
    /**
     * 上报数据
     */
    @Deprecated
    public static void reportAllStatDatas()
    {
    	QStatExecutor.reportAllStatDatas();
    }
    
    /**
     * @return 返回QIMEI
     */
	@Deprecated
    public static String getQIMEI()
    {
    	return QStatExecutor.getQIMEI();
    }
	
	/**
	 * Each call builds a new binder, which holds no state of its own.
	 */
	public static QStatisticRomServiceBinder getStatisticRomBinder()
	{
		return new QStatisticRomServiceBinder();
	}
	
	@Deprecated
	public static void initBeancon() {
		QStatExecutor.initBeacon();
	}
}
