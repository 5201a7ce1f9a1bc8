/*
 * Records terminal id, branch code, agent type and an optional agent detail; there are no getters,
 * so nothing reads these values through this class.
 */
package brariza.framework.core.data;

public class Terminal implements ITerminal {
	private final String terminalId;
	private final String branchCode;
	private final int agentType;
	private final String agentDetail;

	public Terminal(String terminalId, String branchCode, int agentType) {
		// The three-argument form leaves agentDetail null.
		this(terminalId, branchCode, agentType, null);
	}

	public Terminal(String terminalId, String branchCode, int agentType, String agentDetail) {
		this.terminalId = terminalId;
		this.branchCode = branchCode;
		this.agentType = agentType;
		this.agentDetail = agentDetail;
	}
}
