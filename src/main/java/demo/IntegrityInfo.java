/*
 * Names an integrity algorithm, passing the name unchanged to AlgorithmInfo's constructor.
 */
package demo;

public class IntegrityInfo extends AlgorithmInfo {

	public IntegrityInfo(String algorithmName) {
		super(algorithmName);
	}

}
