/*
 * Keys any base property model by its number as a one-element string array and returns key strings
 * unchanged. The shared instance has no instance fields, so one object can serve every model type.
 */
package kd.data.fsa.model.rpt.config;

import kd.data.disf.fetcher.IElementKeyFetcher;
import kd.data.disf.model.impl.BasePropModel;

public class FSABasePropNumberValueKeyFetcher<I extends BasePropModel> implements IElementKeyFetcher<String, I> {
    
    private static final long serialVersionUID = -4967611017153624533L;
    
    public static final FSABasePropNumberValueKeyFetcher instance = new FSABasePropNumberValueKeyFetcher();
    
    public FSABasePropNumberValueKeyFetcher() {
        
    }
    
    @Override
    public String[] getKey(I val) {
        // A null model yields a null key rather than an array.
        return (val != null) ? new String[] { val.getNumber() } : null;
    }
    
    @Override
    public String stringToKey(String keyString) {
        return keyString;
    }
    
    public Class<String> getKeyClassType() {
        return String.class;
    }
    
}
