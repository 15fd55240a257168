create table item (
    id      int primary key,
    name    varchar(50),
    amount  int,
    created date
);
