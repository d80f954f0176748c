package com.ixnovia.plaant.repository;

import com.ixnovia.active.Active;
import com.ixnovia.active.ActivityEditor;
import com.ixnovia.active.ActivityTool;
import com.ixnovia.active.ExecutableActivityException;
import com.ixnovia.active.RunnableActivity;
import com.ixnovia.marshalling.MarshallingException;
import com.ixnovia.marshalling.MarshallingUtils;
import com.ixnovia.marshalling.objects.Callable;
import com.ixnovia.marshalling.objects.RScriptException;
import com.ixnovia.marshalling.objects.impl.JavaMapper;
import com.ixnovia.marshalling.objects.impl.JavaMapperException;
import com.ixnovia.plaant.desk.Entity;
import com.ixnovia.plaant.sync.Record;

import java.awt.Component;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Java call to {@link Callable} interface invoking a method for entity in Plaant.
 * In case where the method needs arguments, it is possible to pass arguments
 * from R-Script by passing an array containing these arguments. The
 * length of the arguments array needs to be one less than the number of
 * actual method arguments. The first argument of the method is always a {@link Record} from which
 * the entity was derived on calling the R-Script.
 *
 */
public class EntityMethodCaller implements Callable, RunnableActivity{
	
	private final String method;
	private final Entity entity;
	private final Record rec;
	
	public EntityMethodCaller(Record rec, Entity entity, String method){
		this.method = method;
		this.entity = entity;
		this.rec = rec;
	}
	
	private static Class[] getNonSystemArgs(Class[] orig){
		Class[] res = new Class[orig.length-1];
		for(int i = 1;i<orig.length;i++){
			res[i-1] = orig[i];
		}
		return res;	
	}

	public Object call(Object[] args) throws RScriptException {
		try{
			if(entity == null)
				throw new RScriptException("No entity class defined for the desk "+rec.getDomain().getQName());
			Method m = findMethod(entity.getClass(), method, args);
			if(m == null)
				throw new RScriptException("No method "+method+" with "+args.length+" argument(s) defined for the desk "+rec.getDomain().getQName());
			// construct the common form of java arguments array 
			// 1. arguments from the caller (called from RScript) 
			// 2. including first (system) argument (Record)
			// 3. with casted arguments
			
			
			args = JavaMapper.mapFromRScript(args, getNonSystemArgs(m.getParameterTypes()));
			Object[] used = new Object[args.length+1];
			used[0] = rec;
			for(int i = 1;i<used.length;i++){
				used[i] = args[i-1];
			}
			
			return JavaMapper.mapFromJava(m.invoke(entity, used));
		}catch(JavaMapperException e){
			throw new RScriptException(this, e);
		}catch(IllegalArgumentException e){
			throw new RScriptException(this, e);
		}catch (IllegalAccessException e) {
			throw new RScriptException(this, e);
		}catch (InvocationTargetException e) {
			throw new RScriptException(this, e.getCause());
		} 
	}
	
	private static Method findMethod(Class entityClass, String method, Object[] args){
		Method[] ma = entityClass.getMethods();
		Method m = null;
		for(int i = 0;i<ma.length;i++ ){
	    	if(ma[i].getName().equals(method) && ma[i].getParameterTypes().length==args.length+1){
	    		m = ma[i];
	    		if(!m.getParameterTypes()[0].equals(Record.class))
	    			throw new IllegalStateException("Entity does not define a method the having " +
	    					"following signature <return_type> action(Record rec, <arg1>, ...)");
	    		break;
	    	}
	    }
		return m;
	}

	public Object run(Active target, Object params)
			throws ExecutableActivityException {
		try {
			return call(MarshallingUtils.convertArgumentsToArray(params));
		} catch (RScriptException e) {
			Throwable cause = e.getCause();
			if(cause instanceof InvocationTargetException)
				throw new ExecutableActivityException(e.getCause());
			else if(cause instanceof ExecutableActivityException)
				throw (ExecutableActivityException)cause;
			else
				throw new ExecutableActivityException(e);
		}
	}

	public Object getInputParameterTemplate() {
		return null;
	}

	public InputStream execute(Active target, InputStream params)
			throws ExecutableActivityException, MarshallingException {
		return null;
	}

	public InputStream getInputTemplate(Active target)
			throws ExecutableActivityException, MarshallingException {
		return null;
	}

	public boolean requiresInput(Active target) {
		return true;
	}

	public boolean producesOutput(Active target) {
		return true;
	}
	
	public boolean requiresMarshalling(){
		return true;
	}

	public ActivityTool getActivityTool(Component parentComponent,
			ActivityEditor activityEditor) {
		return null;
	}

	public String getName() {
		return method;
	}

	public String getDescription() {
		return "";
	}

	public String getId() {
		return rec.getDomain().getQName()+"."+method;
	}
}
