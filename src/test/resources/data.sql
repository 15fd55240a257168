insert into item (id, name, amount, created) values
(1, 'apple', 10, '2024-01-05'),
(2, 'apricot', 25, '2024-02-10'),
(3, 'avocado', 40, '2024-03-15'),
(4, 'banana', 30, '2024-01-20'),
(5, 'almond', 55, '2024-02-25'),
(6, 'cherry', 15, '2024-03-30'),
(7, 'acorn', 35, '2024-04-02');
