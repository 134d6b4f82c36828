package com.lc.ibps.base.core.engine.script;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;

import java.io.File;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Stand-in for the IBPS platform's script engine: binds every IScript bean under its bean name
 * and runs the Groovy script file named by the first argument.
 */
public class ScriptRunner {

	public static final String[] CONFIG_LOCATIONS = {"ibps-script.xml", "ibps-stubs.xml"};

	public static void main(String[] args) throws Exception {
		try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext(CONFIG_LOCATIONS)) {
			Binding binding = new Binding();
			context.getBeansOfType(IScript.class).forEach(binding::setVariable);
			System.out.println(new GroovyShell(binding).evaluate(new File(args[0])));
		}
	}

}
