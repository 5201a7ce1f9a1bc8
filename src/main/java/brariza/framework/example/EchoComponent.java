package brariza.framework.example;

import brariza.framework.core.data.IDataSet;
import brariza.framework.core.data.IOnlineContext;
import brariza.framework.core.data.ResultMessage;

/**
 * The example business component: "Echo.echo" answers with the request data it gets.
 */
public class EchoComponent {
	public IDataSet echo(IDataSet requestData, IOnlineContext onlineCtx) {
		// Status 1 marks success for the view; the data set goes back as it came.
		requestData.setResultMessage(new ResultMessage(1, "SKFI0001", null));
		return requestData;
	}
}
