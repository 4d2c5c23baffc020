/*
 * Pairs a rule node with the token that matched it, so an agenda can order it by the rule's
 * salience and fire it at most once. An activation built with a null rule or token starts
 * inactive. Calling fire on an inactive activation returns false without touching the rule. equals
 * and hashCode depend only on rule and token, so activations of the same rule on equal tokens
 * collide in sets and maps whatever their active flag.
 */
package com.beldevel.bvr.rete;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.Token;

/**
 * An activation is an instantiation of a rule; selected to be placed on the agenda.
 */
public class RuleActivation implements Activation {

	private RuleNode rule;
	private Token token;
	private boolean isActive = true;
	
	public RuleActivation(RuleNode rule, Token token) {
		this.isActive = rule != null && token != null;
		this.rule = rule;
		this.token = token;
	}

	@Override
	public boolean isActive() {
		return this.isActive;
	}

	@Override
	public int getSalience() {
		return this.rule != null ? this.rule.getSalience() : 0;
	}

	public RuleNode getRule() {
		return this.rule;
	}

	public Token getContext() {
		return this.token;
	}
	
	/**
	 * Fires the rule action on the rule context.
	 * 
	 * @throws BaseException
	 */
	@Override
	public boolean fire() throws BaseException {
		if (this.isActive) {
			this.rule.fire(this);
			// Cleared only after the rule runs, so a repeated fire returns false; if rule.fire
			// throws, the activation stays active.
			this.isActive = false;
			return true;
		}
		return false;
	}

	/**
	 * Describes the activation: the rule, whether it is still active, its salience and its token.
	 */
	public void display(StringBuilder buffer, String tab) {
		buffer.append(tab);
		if (this.rule != null) {
			String desc = this.rule.getDescription();
			if (desc != null && desc.length() > 0)
				buffer.append(desc);
			else
				buffer.append("a ").append(this.rule.getClass().getSimpleName());
		}
		else
			buffer.append("an invalid rule");
		if (this.isActive)
			buffer.append(" which is still active (not fired)");
		else
			buffer.append(" which is no longer active");
		if (this.rule != null) {
			int salience = this.rule.getSalience();
			// Zero salience, the ReteNode default, is left out of the text.
			if (salience != 0)
				buffer.append(" with salience ").append(salience);
		}
		if (this.token != null) {
			buffer.append(" on the token:\n");
			this.token.display(buffer, tab+"  ");
		}
	}
	
	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder("Rule Activation of ");
		display(buffer, "");
		return buffer.toString();
	}
	
	@Override
	public boolean equals(Object object) {
		if (object == null || !(object instanceof RuleActivation))
			return false;
		RuleActivation realObj = (RuleActivation) object;
		// Activations with a null rule or token never compare equal, and hashCode gives 0 for
		// them.
		return this.rule != null && this.token != null && realObj.rule != null && realObj.token != null && this.rule.equals(realObj.rule) && this.token.equals(realObj.token);
	}

	@Override
	public int hashCode() {
		if (this.rule == null || this.token == null)
			return 0;
		int result = this.rule.hashCode();
		result ^= ~((result << 11) ^ this.token.hashCode() ^ (result >>> 5));
		return result ^ (result << 7) ^ (result >>> 3);
	}

}
