// Stand-in for the nvlinker response builder contract.
package dianping.com.nvlinker.stub;

public interface IResponseBuilder {
    IResponse build();
}
