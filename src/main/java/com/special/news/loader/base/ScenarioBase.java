/*
 * Stores the scenario given at construction; toString appends it to the simple class name, then a
 * newline, for log output.
 */
package com.special.news.loader.base;

import com.special.news.model.ONewsScenario;

/**
 * 持有新闻加载场景（Scenario）的基类
 */
public class ScenarioBase {
	protected ONewsScenario scenario = null;

	public ScenarioBase(ONewsScenario scenario) {
		this.scenario = scenario;
	}

	public ONewsScenario getScenario() {
		return scenario;
	}

	@Override
	public String toString() {
		String s = getClass().getSimpleName() + scenario;
		s += "\n";
		return s;
	}

}
