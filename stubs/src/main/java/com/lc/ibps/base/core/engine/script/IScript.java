package com.lc.ibps.base.core.engine.script;

/**
 * Stand-in for the IBPS platform's IScript: the script engine binds every bean of this type under its bean name.
 */
public interface IScript {
}
