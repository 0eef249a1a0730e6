package de.drariren.bea.kswtoolkit.socketactions;

import de.drariren.bea.kswtoolkit.exceptions.KSWToolkitException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base class for an action that works on a payload given via {@link #initPayload(Object)}.
 *@param <T> the payload object of the actions
 *@param <V> the result object of the actions
 */
public abstract class KSWAction <T, V> 
{
	protected final Logger logger = LogManager.getLogger(this.getClass());
	/**
	 * Null until initPayload is called; executeAction implementations read it directly.
	 */
	protected T payload;
	
	/**
	 * Defines the requested payload class represented by this instance.
	 * @return the requested payload class represented by this instance.
	 */
	protected abstract Class<? extends T> getPayloadClass();
	
	/**
	 * Primary method to execute the action.
	 * @return the result of the action.
	 * @throws KSWToolkitException if an error occurred during working of different implementation
	 */
	public abstract V executeAction() throws KSWToolkitException;
	
	/**
	 * Must be called before executeAction. Returns this instance so the call can be chained, e.g.
	 * action.initPayload(p).executeAction().
	 */
	public KSWAction<T, V> initPayload(T payload){
		this.payload = payload;
		return this;
	}
}
