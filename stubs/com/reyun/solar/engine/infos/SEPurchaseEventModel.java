package com.reyun.solar.engine.infos;

/** Stand-in for the SolarEngine SDK's purchase event (see SolarEngineManager). */
public class SEPurchaseEventModel {
    public String orderId;
    public int payAmount;
    public String currencyType;
    public int payStatus;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPayAmount(int payAmount) {
        this.payAmount = payAmount;
    }

    public void setCurrencyType(String currencyType) {
        this.currencyType = currencyType;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    @Override
    public String toString() {
        return "purchase " + orderId + " " + payAmount + " " + currencyType + " " + payStatus;
    }
}
